/*
 * Checks under Robolectric that the boot broadcast enqueues the notification and message checks as
 * unique WorkManager work, but only when a user id is stored. Before each test the start-up
 * provider and WorkManager are built anew and both check switches are turned on. boot sends the
 * broadcast and runs the main looper, and scheduled reads back the work stored under a unique
 * name.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.BroadcastReceivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedIntentReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = new AppPreferences(app);

    /**
     * On a device the manifest's start-up provider initializes WorkManager when the app starts; Robolectric creates
     * no content provider by itself, so it is set up here (after dropping the instance of an earlier test).
     */
    @Before
    public void startUpProviderAndChecksSwitchedOn() {
        // These static singletons would otherwise keep the earlier test's application and
        // WorkManager, and getInstance would hand back that old manager. The strings must match
        // the libraries' private field names, which are reached by reflection.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // Setting up the provider runs the start-up initializers, which create the WorkManager
        // that the receiver and scheduled use.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Defaults are written first, and the two switches are then turned on over them.
        preferences.initDefaults();
        preferences.saveString("NotificationKey", "true");
        preferences.saveString("MessagesKey", "true");
    }

    private List<WorkInfo> scheduled(String name) throws Exception {
        // Blocks on the future until the stored work is read, giving an empty list when nothing
        // was enqueued under name.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
    }

    /** The system's boot broadcast, to the receiver the manifest registers */
    private void boot() {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Idling runs the delivery queued on the main looper, so the receiver has finished before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesTheEnabledChecksOfASignedInUser() throws Exception {
        // A stored C_User value marks a signed-in user. The test without an account leaves it
        // unset.
        preferences.saveString("C_User", "4711");
        boot();
        // Index 0 is the single work item stored under each unique name.
        assertEquals(WorkInfo.State.ENQUEUED, scheduled("NotificationSyncJob").get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled("MessageSyncJob").get(0).getState());
    }

    @Test
    public void bootWithoutAccountSchedulesNothing() throws Exception {
        boot();
        assertEquals(0, scheduled("NotificationSyncJob").size());
        assertEquals(0, scheduled("MessageSyncJob").size());
    }
}
