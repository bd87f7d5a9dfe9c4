// Stand-in for an obfuscated support-library snap helper (android.support.v7.widget.ab_2) that the app attaches to a
// horizontal card list: the served LinearSnapHelper, with a(rv) = attachToRecyclerView(rv).
package android.support.v7.widget;

public class ab_2 extends LinearSnapHelper {

    public void a(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
