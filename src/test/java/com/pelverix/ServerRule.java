package com.pelverix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.User;
import com.pelverix.task.TempTokenTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.work.WorkerQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.UmengConfigService;
import api.UserApi;
import server.AppServer;

/**
 * Starts the server stand-in for one test and points the app's server setting at it; afterwards the setting
 * goes back to the closed local port. {@link #await} lets a screen's background tasks reach the server and post
 * their results to the main looper.
 */
public class ServerRule extends ExternalResource {

    public AppServer server;

    @Override
    protected void before() throws Throwable {
        emptyPopUpQueue();
        server = new AppServer().start(0);
        // Set before anything below reaches the server.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
        // the salts the app keeps after its first start: a start's own fetch stores them one after the other, and a
        // request signed in between (with one of each pair) is refused
        UmengConfigService.refreshGeneralInfo();
        TempTokenTask.setCachedToken(null); // each server issues its own JWTs
        // each test has its own database: the DAOs kept statically would write an earlier test's
        for (Class<?> dao : new Class<?>[]{ReadRecordDao.class, BuyRecordDao.class}) {
            // Every static field of the DAO's own type is cleared, so the next use builds an
            // instance on this test's database.
            for (Field f : dao.getDeclaredFields()) {
                if (f.getType() == dao && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Robolectric drops the main looper's unrun messages between tests, so a pop-up an earlier test queued
     * (WorkerQueue) never runs or completes and would hold back this test's pop-ups: a test starts with an empty queue.
     */
    public static void emptyPopUpQueue() throws Exception {
        // Reached by field name, so renaming these fields in WorkerQueue fails here with
        // NoSuchFieldException.
        Field current = WorkerQueue.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(WorkerQueue.getInstance(), null);
        Field pending = WorkerQueue.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((List<?>) pending.get(WorkerQueue.getInstance())).clear();
    }

    @Override
    protected void after() {
        // The next test starts with no stored user.
        AppPreferences.setUser(null);
        // The closed local port: later requests fail instead of reaching this test's stopped
        // server.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    /** The silent temp account the main screen makes at its start (LoginTask2 with no name). */
    public User tempUser() throws Exception {
        // An empty name and password log in as a temporary account.
        User user = new UserApi().login("", "", "c", null, null);
        AppPreferences.setUser(user);
        return user;
    }

    /**
     * The temp account registered by name with the server's captcha (the register screen's path), logged in and kept
     * on the device as the login screen leaves it.
     */
    public User namedUser(String name, String password) throws Exception {
        User temp = tempUser();
        UserApi api = new UserApi();
        // The captcha is requested first, so the server holds the text that captchaText reads back
        // for register.
        api.getCaptchaImage();
        assertTrue(api.register(name, password, name + "@example.org", name, server.captchaText(temp.getUserID())));
        User user = api.login(name, password, "c", null, null);
        AppPreferences.setUser(user);
        Application app = RuntimeEnvironment.getApplication();
        // Stored as a device account, as the login screen leaves a login.
        AccountManager.get(app).addAccountExplicitly(new Account(user.getUserID(), app.getPackageName()), password, null);
        return user;
    }

    /**
     * A registered phone account (the texted code asked through ApplyVeriCode), logged in and kept on the device
     * as the login screen leaves it; jobs that a temp account may not do need one.
     */
    public static User phoneUser(AppServer server, String tel, String password) throws Exception {
        UserApi api = new UserApi();
        // Asks for the texted code, which smsCode then reads from the server.
        api.getVerifyCodeStatus(tel);
        api.registerByTel(tel, password, server.smsCode(tel));
        User user = api.login(tel, password, "c", null, null);
        AppPreferences.setUser(user);
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account(user.getUserID(), app.getPackageName()), password, null);
        return user;
    }

    /** Runs the main looper until the condition holds (at most about twenty seconds) and fails if it never does. */
    public static void await(BooleanSupplier done) {
        // 1000 rounds of 20 ms is about twenty seconds. idle runs results already posted, and the
        // sleep gives background threads real time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition that became true in the last round still passes.
        assertTrue(done.getAsBoolean());
    }

    /** The first view in the tree under view that shows exactly this text (or has it as hint), or null. */
    public static View findText(View view, String text) {
        // String.valueOf turns a missing hint into the text "null".
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Appends the text of every visible text view in the tree under view, each followed by '|'. */
    public static void collectTexts(View view, StringBuilder out) {
        // INVISIBLE and GONE views are skipped with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // StringBuilder appends "null" for a null text.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The main screen as a user starts it (phone-state permission given), its drawer opened with the shelf's user
     * icon: the user centre (fg_menu's UserCenterFragment).
     */
    public static MainActivity openUserCenter() {
        // Granted before the build, so the screen starts as it would with the permission given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fg_book_shelf_user_icon_new).performClick();
        // Runs what the click posted, so the drawer's content exists.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Taps the user centre's header control or row that shows this text (once it shows it) and returns the intent of
     * the screen it starts.
     */
    public static Intent tapInUserCenter(MainActivity main, String text) {
        ListView list = (ListView) main.findViewById(R.id.fg_user_center_list_view);
        View[] shown = new View[1];
        int[] at = new int[1];
        // Each row is built fresh from the adapter, so it need not be laid out. await retries
        // until the data showing the text has arrived.
        await(() -> {
            for (at[0] = 0; at[0] < list.getAdapter().getCount(); at[0]++) {
                if ((shown[0] = findText(list.getAdapter().getView(at[0], null, list), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        // Positions below the header count are header views, which are tapped on their nearest
        // clickable ancestor. Other rows go through performItemClick like a tap on the row.
        boolean header = at[0] < list.getHeaderViewsCount();
        while (header && !shown[0].hasOnClickListeners()) {
            shown[0] = (View) shown[0].getParent();
        }
        return started(() -> {
            if (header) {
                shown[0].performClick();
            } else {
                list.performItemClick(null, at[0], list.getItemIdAtPosition(at[0]));
            }
        });
    }

    /**
     * From the user centre, the user's own home page (tapping the user's name) and on it the control with this id;
     * returns the intent of the screen it starts. The page is not made visible: it resizes a view on every draw.
     */
    public static Intent tapOnHomePage(String name, int id) {
        // setup() would also make the page visible, so the lifecycle steps are called one by one.
        PersonHomePageActivityNew page = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                tapInUserCenter(openUserCenter(), name)).create().start().postCreate(null).resume().get();
        ListView list = (ListView) page.findViewById(R.id.person_hp_rv_new);
        View[] view = {page.findViewById(id)};
        // The control may sit in a list header instead of the page's own views; headers are built
        // from the adapter.
        for (int i = 0; view[0] == null && i < list.getHeaderViewsCount(); i++) {
            view[0] = list.getAdapter().getView(i, null, list).findViewById(id);
        }
        return started(() -> view[0].performClick());
    }

    /** Runs the tap and returns the intent of the screen it starts (after any check the app runs first). */
    public static Intent started(Runnable tap) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one intent, so the queue is empty before the tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget the screens started before
        }
        tap.run();
        // peek waits without taking the intent; the get below removes it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Taps the word as a finger would: the view that takes the tap is the nearest one at or above the word with a
     * click listener, and it must be on screen with a size.
     */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        assertTrue(text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // A tap needs the view on screen with a size, so a hidden or zero-sized target fails here.
        assertTrue(text, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** The login screen the intent opens: the account and password typed, 登录 tapped, its result handed back. */
    public static void login(Activity from, Intent intent, String account, String password) {
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, intent).setup().visible().get();
        ((EditText) login.findViewById(R.id.act_login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.act_login_pwd_et)).setText(password);
        login.findViewById(R.id.act_login_btn).performClick();
        // Waits for the login's server round trip, which finishes the screen.
        await(login::isFinishing);
        // The result code goes to the calling screen by hand, with no data intent.
        shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), null);
    }

    /** The first view of the type at or under the view, or null. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
