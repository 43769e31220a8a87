/*
 * Robolectric tests for the about screen and the recording screen, both opened through
 * HrnTestBase.open. The recording tests grant or deny RECORD_AUDIO on the shadow application,
 * click the screen's buttons, and then read RecordActivity's recorder, player and status fields
 * through Robolectric's MediaRecorder and MediaPlayer shadows.
 */
package com.ralmeno.hrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

public class AboutAndRecordTest extends HrnTestBase {

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
        // The expected text is "Version " joined to BuildConfig.VERSION_NAME, so this literal has
        // to change whenever the build's version name does.
        assertEquals("Version 1.27.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    private RecordActivity record() {
        return open(RecordActivity.class, new Intent(app, RecordActivity.class));
    }

    @Test
    public void recordStartsAndStopsAndPlayPlaysTheRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity activity = record();
        String path = new File(app.getFilesDir(), "message.3gp").getAbsolutePath();
        activity.findViewById(R.id.recordButton).performClick();
        // The shadow is kept while recording. After the second click activity.recorder is null,
        // but this reference can still report the released state.
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The output path must be message.3gp in the app's files dir, which is the same path the
        // test builds above.
        assertEquals(path, recorder.getOutputPath());
        assertEquals("Recording", activity.status.getText().toString());

        activity.findViewById(R.id.recordButton).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(activity.recorder);

        // Registers 5000 ms of fake media for the recorded path, so the player created in
        // playRecording can prepare and start. The empty-or-missing file on disk is never read.
        media(path, 5000);
        activity.findViewById(R.id.playRecordingButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(activity.player).getDataSource());
    }

    @Test
    public void recordWithoutPermissionAsksAndRecordsOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity activity = record();
        // With the permission denied, the click must leave recorder null and leave a RECORD_AUDIO
        // request on the shadow activity.
        activity.findViewById(R.id.recordButton).performClick();
        assertNull(activity.recorder);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.RECORD_AUDIO));

        // Calls the callback directly, as Android would after the user allows the request. Request
        // code 1 matches what RecordActivity sends, and a granted first result must start
        // recording at once.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
    }
}
