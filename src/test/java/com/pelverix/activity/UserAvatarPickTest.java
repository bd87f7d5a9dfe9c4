package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Avatar (user centre → name → home page → 编辑 → 个人设置 → avatar → gallery): a picture picked and cropped is
 * saved with the profile; back on the home page its header loads it from the server, and the user centre's shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAvatarPickTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void pickedPictureShowsOnTheHomePageAndInTheUserCentreHeader() throws Exception {
        rule.namedUser("reader8", "pw8");
        // The permission is granted up front so 相册 opens the gallery at once. The asking path is
        // covered by the other test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = ServerRule.openUserCenter();
        PersonHomePageActivityNew page = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                ServerRule.tapInUserCenter(main, "reader8")).create().start().postCreate(null).resume().get();
        ListView pageList = page.findViewById(R.id.person_hp_rv_new);
        // The header row is built before editing and kept. The check after saving looks at this
        // same view, so it must be reloaded from the server in place.
        View pageHeader = pageList.getAdapter().getView(0, null, pageList);
        Intent editing = ServerRule.started(() -> page.findViewById(R.id.act_person_hp_experience_new).performClick());
        UserEditPersonalDataActivity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class, editing)
                .setup().visible().get();
        edit.findViewById(R.id.act_edit_personal_user_icon).performClick();
        // The pop-up belongs to the application's shadow, not to the edit activity.
        Intent pick = ServerRule.started(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_user_icon_local).performClick());
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery answers with a picture; the crop app writes its square where it is asked to
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
        write(picture);
        Intent crop = ServerRule.started(() -> shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture))));
        // The crop request must point at the picked file.
        assertEquals(picture.getPath(), crop.getData().getPath());
        // This stands in for the crop app: it writes a red square to the path given in
        // EXTRA_OUTPUT.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ServerRule.findText(edit.getWindow().getDecorView(), "保存").performClick();
        // Saving runs in the background, and the activity finishing marks its end.
        ServerRule.await(edit::isFinishing);

        // Separately built activities are not linked, so the edit screen's result code is handed
        // to the home page by hand.
        shadowOf(page).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        assertShowsRed(pageHeader.findViewById(R.id.head_ph_new_user_icon)); // loaded from the server
        ListView centre = main.findViewById(R.id.fg_user_center_list_view);
        assertShowsRed(centre.getAdapter().getView(0, null, centre).findViewById(R.id.fg_usre_center_head_view));
    }

    /**
     * Without the storage permission, 相册 asks for it; once the user allows it, the gallery opens.
     */
    @Test
    public void galleryOpensOnceTheAskedStoragePermissionIsAllowed() throws Exception {
        rule.namedUser("reader8", "pw8");
        MainActivity main = ServerRule.openUserCenter();
        PersonHomePageActivityNew page = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                ServerRule.tapInUserCenter(main, "reader8")).create().start().postCreate(null).resume().get();
        Intent editing = ServerRule.started(() -> page.findViewById(R.id.act_person_hp_experience_new).performClick());
        UserEditPersonalDataActivity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class, editing)
                .setup().visible().get();
        edit.findViewById(R.id.act_edit_personal_user_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_user_icon_local).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // The permission is granted in the shadow as well as in the result array, so it is held
        // whichever one the activity consults.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = ServerRule.started(() -> edit.onRequestPermissionsResult(asked.requestCode,
                asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    /**
     * This waits because images load in the background. Pixel (8, 8) is the middle of the 16×16
     * square, so scaling or cropping that keeps the centre still reads red.
     */
    private static void assertShowsRed(View view) {
        ImageView image = (ImageView) view;
        ServerRule.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8) == Color.RED);
    }

    private static void write(File file) throws Exception {
        // The image is a 16×16 opaque red square. PNG is lossless and ignores the quality of 100,
        // so every pixel stays Color.RED.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
