/*
 * A full-screen alarm alert that shows over the lock screen, plays a looping tone at a volume
 * taken from the launching intent, can vibrate and blink the camera flash, and waits for the user
 * to end it. onCreate reads the alarm's settings from intent extras, falling back to fixed
 * defaults, then shows either a math keypad whose correct answer ends the alarm or a layout with
 * dismiss and snooze buttons. Snooze silences everything and, five minutes later, re-runs onCreate
 * so the alarm sounds again. The flags answerEnabled, flashing, torchOn and snoozing are shared by
 * the UI thread, the blinking thread and the delayed snooze runnable. An incoming call pauses the
 * tone, and the call ending resumes it.
 */
package za.co.zalvazo.alarm.alert;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zenvodor.talking_clock.R;
import com.zenvodor.talking_clock.ui.SetUpAlarm;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;

import za.co.zalvazo.alarm.MyApplication;

public class AlarmAlertActivity extends Activity implements View.OnClickListener {

    String notificationText;
    private TextView answerView;
    private TextView snoozingView;
    private ImageView snoozeImage;
    /**
     * Characters typed on the keypad so far. The answer is checked against it after every digit.
     */
    private StringBuilder input = new StringBuilder();
    private MathProblem problem;
    private String answerText, alarmTimeString;
    /**
     * Gates keypad taps, and lets the back button work only while it is false.
     */
    private boolean answerEnabled;
    /**
     * Besides marking a snooze, releaseCamera reads this flag to decide whether to interrupt the
     * blinking thread, and then resets it.
     */
    boolean snoozing = false;
    private PhoneStateListener phoneStateListener;
    public boolean skipMath;
    SharedPreferences prefs;
    String mathDifficulty;
    Boolean snoozeEnabled;
    String tonePath;
    Boolean vibrateEnabled;
    String alarmName;
    /**
     * Legacy camera handle for the torch below Marshmallow. It is static, so every instance of
     * this activity shares it; openCameraTorch opens it and releaseCamera releases it.
     */
    public static Camera camera;
    /**
     * The blinking thread reads this after each sleep, so clearing it stops the blinking within
     * one delay.
     */
    private boolean flashing = true;
    /**
     * Tells the blink loop whether its next toggle turns the light on or off. The torch methods
     * set it only when their camera call succeeds.
     */
    private boolean torchOn = false;
    String volume;

    private MediaPlayer player;
    boolean flashEnabled;
    private Vibrator vibrator;



    private Thread blinkThread;
    /**
     * Makes NUMBER_OF_TIMES * 2 toggles with DELAY ms between them. For example, (250, 1000) gives
     * 2000 toggles, about 500 seconds of blinking.
     */
    private void blinkFlashlight(final int DELAY, final int NUMBER_OF_TIMES) {

         blinkThread = new Thread() {
            public void interrupt() {
                super.interrupt();
            }

            @Override
            public void run() {
                // Exits at once if blinking was already turned off before the thread got to run.
                if (Thread.currentThread().isInterrupted()
                        || !flashing) {
                    return;
                }

                try {
                    for (int i = 0; i < NUMBER_OF_TIMES*2; i++) {
                        if (torchOn) {

                            // Below Marshmallow the torch is driven through the legacy Camera;
                            // from Marshmallow on, CameraManager torch mode is used.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                releaseCamera();
                                } else {
                                    turnTorchOff();
                                }
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                openCameraTorch();
                            } else {
                                turnTorchOn();
                            }
                        }
                        // An interrupt during this sleep throws InterruptedException, which the
                        // catch below takes, ending the loop.
                        Thread.sleep(DELAY);

                        // Checked after each sleep, so snooze, dismiss or a correct answer switch
                        // the light off and stop the loop within DELAY ms.
                        if (!flashing) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            {
                                releaseCamera();
                                break;
                            } else {
                                turnTorchOff();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        blinkThread.start();
        try {
            // The caller has just set flashing to true, so this interrupt runs only if something
            // cleared it in the meantime.
            if (!flashing) {
                blinkThread.interrupt();
            }
        } catch (Exception e) {
        }
    }

    private void turnTorchOn() {
        Log.e("lighton", "lighton");
        CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String cameraId = null;
        try {
            // Uses the first camera id the service reports. CameraAccessException is swallowed, so
            // torchOn changes only when setTorchMode succeeds.
            cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, true);
            torchOn = true;
        } catch (CameraAccessException e) {
        }
    }

    private void turnTorchOff() {
        Log.e("lightoff", "lightoff");
        String cameraId;
        CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = camManager.getCameraIdList()[0];
            Log.d("flashOn", "flashLightOffForAvobeMarshmellow: " + cameraId);
            camManager.setTorchMode(cameraId, false);
            torchOn = false;
        } catch (CameraAccessException e) {
        }

    }

    private void formatAnswer() {
        // Drops a trailing ".0" so the text matches what the user types; for example, 12.0 becomes
        // "12", while 7.5 stays "7.5". onClick uses the length of this text to decide when to
        // colour a wrong answer red.
        answerText = String.valueOf(problem.getAnswer());
        if (answerText.endsWith(".0")) {
            answerText = answerText.substring(0, answerText.length() - 2);
        }
    }

    private void setUpKeypad() {
        TextView problemView = (TextView) findViewById(R.id.problem);
        problemView.setText(problem.toString() + " = ?");
        answerView = (TextView) findViewById(R.id.answer);
        answerView.setText(getString(R.string.solve_math));

        // Every key shares this activity as its listener. onClick tells the keys apart by their
        // view tag, not by their id.
        final Button btnZero = (Button) findViewById(R.id.btnZero);
        btnZero.setOnClickListener(this);
        final Button btnOne = (Button) findViewById(R.id.btnOne);
        btnOne.setOnClickListener(this);
        final Button btnTwo = (Button) findViewById(R.id.btnTwo);
        btnTwo.setOnClickListener(this);
        final Button btnThree = (Button) findViewById(R.id.btnThree);
        btnThree.setOnClickListener(this);
        final Button btnFour = (Button) findViewById(R.id.btnFour);
        btnFour.setOnClickListener(this);
        final Button btnFive = (Button) findViewById(R.id.btnFive);
        btnFive.setOnClickListener(this);
        final Button btnSix = (Button) findViewById(R.id.btnSix);
        btnSix.setOnClickListener(this);
        final Button btnSeven = (Button) findViewById(R.id.btnSeven);
        btnSeven.setOnClickListener(this);
        final Button btnEight = (Button) findViewById(R.id.btnEight);
        btnEight.setOnClickListener(this);
        final Button btnNine = (Button) findViewById(R.id.btnNine);
        btnNine.setOnClickListener(this);
        final Button btnClear = (Button) findViewById(R.id.btnCancel);
        btnClear.setOnClickListener(this);
        final Button btnDecimal = (Button) findViewById(R.id.btnDecimal);
        btnDecimal.setOnClickListener(this);
        final Button btnNegative = (Button) findViewById(R.id.btnMinus);
        btnNegative.setOnClickListener(this);
    }



    NotificationManager notificationManager;
    /**
     * One id for every post, so each notify replaces the previous alarm notification instead of
     * adding another.
     */
    int notificationId = 1;
    private void snooze(final Bundle savedInstanceState) {
        Toast.makeText(this, getString(R.string.snooze), Toast.LENGTH_LONG)
                .show();
        notificationManager.cancelAll();
        // Reuses the builder that showAlarmNotification kept, so the channel and the tap intent
        // stay the same; only the title and text change.
        notificationBuilder
                .setSmallIcon(R.drawable.alarmicon)

                .setContentTitle("Snoozing!!")
                .setContentText(alarmTimeString)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(false)
        ;
        notificationManager.notify(notificationId, notificationBuilder.build());

        snoozingView.setVisibility(View.VISIBLE);
        snoozeImage.setVisibility(View.VISIBLE);
        // With answering disabled, the back button can close the activity during the snooze.
        answerEnabled = false;
        // Set so that releaseCamera, on older devices, interrupts the blinking thread.
        snoozing = true;
        flashing = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            releaseCamera();
        } else {
            turnTorchOff();
        }
        if (vibrator!= null) {
            vibrator.cancel();
        }
        try {
            // Already null when snooze is pressed a second time.
            if (player != null) player.stop();
        } catch (IllegalStateException e) {

        }
        // Once the player has been released and nulled, a second snooze makes this call throw, and
        // the catch swallows it.
        try {
            player.release();
            player = null;
        } catch (Exception e) {
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        // 300000 ms is five minutes. A new Handler on the main looper is made for each snooze.
        handler.postDelayed(new Runnable() {
            int runCount = 1;

            public void run() {
                // A dismissed or closed alert is not brought back.
                if (isFinishing() || isDestroyed()) return;
                flashing = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    releaseCamera();
                } else {
                    turnTorchOff();
                }
                runCount++;
                // runCount starts at 1 and becomes 2 on the first run, so the first and only run
                // re-arms the alarm.
                if (runCount == 2) {
                    try {
                        answerEnabled = true;
                        flashing = true;
                        // Re-running onCreate rebuilds the layout, makes a new MediaPlayer,
                        // restarts the sound and vibration, re-registers the call listener and
                        // starts blinking again if flash is enabled.
                        onCreate(savedInstanceState);
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }, 300000);
    }

    /**
     * Registers a call-state listener that pauses the tone while the phone rings and starts it
     * again when the line goes idle.
     */
    private void listenForCalls() {
        // listen for incoming calls
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener of an earlier onCreate is replaced, not added to.
        if (phoneStateListener != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager
                .listen(phoneStateListener = new PhoneStateListener() {

                            public void onCallStateChanged(int state,
                                                           String incomingNumber) {

                                switch (state) {
                                    case TelephonyManager.CALL_STATE_RINGING:
                                        // called when someone is
                                        // ringing to this phone
                                        Log.d(getClass()
                                                        .getSimpleName(),
                                                "Incoming call: "
                                                        + incomingNumber);

                                        try {
                                            // Exceptions are swallowed, for example while the
                                            // player is null during a snooze, so a call then has
                                            // no effect.
                                            player.pause();
                                        } catch (Exception e) {

                                        }
                                        break;

                                    case TelephonyManager.CALL_STATE_IDLE:
                                        // resume the alarm sound
                                        // once the call has ended
                                        Log.d(getClass()
                                                .getSimpleName(), "Call State Idle");

                                        try {
                                            // start only works on a prepared or paused player.
                                            // After snooze or dismiss it throws and is ignored, so
                                            // the sound resumes only while the alarm is ringing.
                                            player.start();
                                        } catch (Exception e) {

                                        }
                                        break;
                                }
                                super.onCallStateChanged(state,

                                        incomingNumber);
                            }
                        },
                        PhoneStateListener.LISTEN_CALL_STATE);
    }


    private void startAlarmSound() {
        // vibrateEnabled is a Boolean set in onCreate and unboxed here. vibrator must already be
        // assigned.
        if (vibrateEnabled) {
            // vibration pattern, repeated from the start until cancelled
            long[] pattern = {1000, 200, 200, 200};
            // The pattern means: wait 1000 ms, buzz 200 ms, pause 200 ms, buzz 200 ms. The 0
            // repeats it from the start until cancel.
            vibrator.vibrate(pattern, 0);
            Log.e("start_alarm", "vibrate");
        }
        try {
            int vol = Integer.parseInt(volume);
            Log.d("alarm_vol", "startAlarm: vol " + volume);
            // Maps the 0 to 100 setting onto a logarithmic gain: 0 gives 0, 90 gives 1 -
            // ln10/ln100 = 0.5, and 99 gives 1. The gain stays low until the setting is high.
            double logRatio = (Math.log(100 - vol) / Math.log(100));
            float gain = (float) (1 - logRatio);


            // Puts the player back in its idle state, so setDataSource is accepted even when a
            // player is reused.
            player.reset();

            player.setVolume(gain, gain);
            if (tonePath != null) {
                player.setDataSource(AlarmAlertActivity.this,
                        Uri.parse(tonePath));
            } else {
                // if nothing is stored, just play the default alarm sound
                Uri bkp_alarmNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                // if null, try the notification sound
                if (null == bkp_alarmNotification) {
                    bkp_alarmNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // as a last resort, try the ringtone sound
                    if (null == bkp_alarmNotification) {
                        bkp_alarmNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }
                player.setDataSource(AlarmAlertActivity.this, bkp_alarmNotification);
            }
            // Plays on the music stream, so the media volume also scales the sound, on top of the
            // gain above.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // loop the sound
            player.setLooping(true);

            // prepare is synchronous and blocks the UI thread while the tone loads.
            player.prepare();
            player.start();

        } catch (IOException e) {
            Log.e("alarm bjey nah", "asdf");
            e.printStackTrace();
        }
    }

   NotificationCompat.Builder notificationBuilder;
    /**
     * Channel created with IMPORTANCE_LOW. From Android O the channel importance governs display,
     * not setPriority(PRIORITY_MAX).
     */
    String NOTIFICATION_CHANNEL_ID = "abc";
    /**
     * Posts the "Alarm On" notification. The builder is kept in a field so snooze can repost it
     * with new text, and tapping the notification reopens this activity.
     */
    private void showAlarmNotification() {
        createNotificationChannel();


        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.alarmicon)
                .setContentTitle("Alarm On")
                .setContentText(notificationText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(false)
        ;
        Intent resultIntent = new Intent(this, AlarmAlertActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SetUpAlarm.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same PendingIntent
        // rather than creating a new one.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);

         // snooze, dismissAlarm and a correct answer all use notificationManager, so they depend
         // on this method having run first.
         notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Fetches the notification manager on Marshmallow and later, and registers the channel on Oreo
     * and later, where a notification cannot be posted without one.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = "AlarmService";

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Ends the alarm for good: it stops the sound, light, vibration and notification, then returns
     * to the main screen.
     */
    private void dismissAlarm() {
        if (player != null) {
            player.stop();
            player.release();
        }
        answerEnabled = false;
        // Set to true only so that the pre-Marshmallow releaseCamera interrupts the blinking
        // thread; releaseCamera then resets it.
        snoozing = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            releaseCamera();
        } else {
            turnTorchOff();
        }
        flashing = false;
        snoozingView.setVisibility(View.INVISIBLE);
        snoozeImage.setVisibility(View.INVISIBLE);
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vibrator!= null) {
            vibrator.cancel();
        }
        // The player is already stopped and released at this point. Exceptions from acting on it
        // again are swallowed, and the field ends null once a release returns normally.
        try {
            player.stop();
            player = null;
        } catch (Exception e) {

        }
        try {
            player.release();
            player = null;
        } catch (Exception e) {
        }
            // goToMain also clears flashing, so a blinking thread still running stops after its
            // current sleep.
            goToMain();

    }

    public void releaseCamera() {
                try {
                    // Callers set snoozing to true just before calling this, so that the blinking
                    // thread gets interrupted. The flag is consumed here and reset to false. blinkThread is
                    // null when blinking never started, and the surrounding catch covers that.
                    if (snoozing) {
                        blinkThread.interrupt();
                    }
                    snoozing = false;
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                // If no camera is open, camera is null and the NullPointerException is caught.
                // torchOn is cleared only on devices that report a flash.
                try {
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        torchOn = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    /**
     * Opens the default camera and lights its flash in torch mode, falling back to flash-on. With
     * the legacy API, the light comes on only while preview runs.
     */
    public void openCameraTorch() {

                // The legacy camera can be held by only one opener at a time, so any earlier
                // handle is released before opening again.
                if (camera!= null){
                    camera.release();
                }
                try {
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                        camera = Camera.open();
                        Camera.Parameters params = camera.getParameters();
                        List<String> flashModes = params.getSupportedFlashModes();
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        camera.setParameters(params);
                        camera.startPreview();
                        torchOn = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

    @Override
    public void onBackPressed() {
        // Back closes the alert only after the alarm has been answered, snoozed or dismissed.
        // onResume turns answerEnabled back on, which blocks back again.
        if (!answerEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View view) {

        // disable if not allowed to solve problem
        if (!answerEnabled) {
            return;
        }

        // Each key's tag is read as a String. The tags are "clear", ".", "-" or a digit.
        final String buttonText = (String) view.getTag();
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        if (buttonText.equalsIgnoreCase("clear")) {
            if (input.length() > 0) {
                // "clear" works as a backspace and removes only the last character.
                input.setLength(input.length() - 1);
                answerView.setText(input.toString());
            }
        } else if (buttonText.equalsIgnoreCase(".")) {
            if (!input.toString().contains(buttonText)) {
                // A leading decimal point gets a zero in front, so "" becomes "0.". A second point
                // is ignored.
                if (input.length() == 0) {
                    input.append(0);
                }
                input.append(buttonText);
                answerView.setText(input.toString());
            }
        } else if (buttonText.equalsIgnoreCase("-")) {
            // A minus sign is accepted only as the first character.
            if (input.length() == 0) {
                input.append(buttonText);
                answerView.setText(input.toString());
            }
        } else {
            input.append(buttonText);
            answerView.setText(input.toString());
            // Checked after every digit, so the first input that matches is accepted. For an
            // answer of 12, "1" is wrong and "12" ends the alarm at once.
            if (isAnswerCorrect()) {
                answerEnabled = false;
                if (vibrator!= null) {
                    vibrator.cancel();
                }
                try {
                    player.stop();
                } catch (IllegalStateException e) {

                }
                try {
                    player.release();
                } catch (Exception e) {
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    releaseCamera();
                } else {
                    turnTorchOff();
                }
                flashing = false;
                notificationManager.cancelAll();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

        // Turns the input red once it is as long as the answer but still wrong. For an answer of
        // 12, "1" stays white and "13" turns red.
        if (answerView.getText().length() >= answerText.length() && !isAnswerCorrect()) {
            answerView.setTextColor(Color.RED);
        } else {
            answerView.setTextColor(Color.WHITE);
        }

        // Resyncs the view with the input after any branch, including keys that changed nothing.
        answerView.setText(input);
    }

    /**
     * Runs at launch, and again from the snooze runnable after five minutes with the same saved
     * bundle.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh player for each run replaces the one that snooze or dismiss released and nulled.
        player = new MediaPlayer();

        // From Android 8.1, the activity's own lock-screen methods are used; older versions need
        // the equivalent window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        prefs = getApplicationContext().getSharedPreferences(
                "mypref_alarm_adapter", Context.MODE_PRIVATE);

        // Flash blinking is on unless the preference has been saved as false.
        flashEnabled = prefs.getBoolean("flash", true);
        skipMath = false;

        // If the intent has no extras, or reading them fails, the alarm falls back to the default
        // alarm tone, full volume, no math, no vibration and no snooze.
        if (getIntent().getExtras() != null) {
            try {
                alarmName = getIntent().getStringExtra("alarm_name");
                alarmTimeString = getIntent().getStringExtra("alarm_time_string");
                mathDifficulty = getIntent().getStringExtra("alarm_diff");
            tonePath = getIntent().getStringExtra("alarm_tone_path");
            vibrateEnabled = getIntent().getBooleanExtra("alarm_vibrate", false);
            snoozeEnabled = getIntent().getBooleanExtra("alarm_snooze", false);
                    volume = getIntent().getStringExtra("alarm_volume");

            } catch (Exception e) {
                alarmName = "Alarm";
                alarmTimeString = "";
                mathDifficulty = "No Math";
                tonePath = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            vibrateEnabled = false;
            snoozeEnabled = false;
                volume = "100";
            }
        } else {
            alarmName = "Alarm";
            alarmTimeString = "";
            mathDifficulty = "No Math";
            tonePath = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            vibrateEnabled = false;
            snoozeEnabled = false;
            volume = "100";
        }
        try {
            setTitle(alarmName);
        } catch (NullPointerException e) {
            setTitle(alarmName);
        }

        try {
            // A null difficulty makes the switch throw, which the catch turns into skipMath. Any
            // other unlisted value leaves problem as it was and skipMath false.
            switch (mathDifficulty) {
                case "Easy":
                    problem = new MathProblem(2);
                    break;
                case "Hard":
                    problem = new MathProblem(3);
                    break;
                case "No Math":
                    skipMath = true;
                    break;
                default:
                    break;
            }
            } catch (Exception e) {
                skipMath = true;
            }

        // The keypad appears only when math is required and snooze is off. With snooze on, the
        // button layout is shown even if a difficulty was chosen.
        if (!skipMath && !snoozeEnabled) {
            setContentView(R.layout.alarm_alert);

            showAlarmNotification();
            formatAnswer();
            setUpKeypad();
        } else {
            Log.d("checkAlarm", "onCreate: snooze called");
            setContentView(R.layout.nomath);
            findViewById(R.id.layout_snooze);
            FloatingActionButton fabDismiss = (FloatingActionButton) findViewById(R.id.fab3);
            FloatingActionButton fabSnooze = (FloatingActionButton) findViewById(R.id.snooze1);
            fabSnooze.setImageResource(R.drawable.snooze);
            fabSnooze.setSize(FloatingActionButton.SIZE_AUTO);
            snoozingView = (TextView) findViewById(R.id.snoozing);
            snoozeImage = (ImageView) findViewById(R.id.image_snooze);
            snoozingView.setVisibility(View.GONE);
            snoozeImage.setVisibility(View.GONE);
            try {
                notificationText = alarmTimeString;
            } catch (NullPointerException e) {
                notificationText = "";
            }
            showAlarmNotification();

            fabDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlarm();
                }
            });

            fabSnooze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // savedInstanceState is captured here so the delayed re-run of onCreate
                    // receives the same bundle.
                    snooze(savedInstanceState);

                }
            });
        }
        listenForCalls();
        // vibrator must be assigned before startAlarmSound below, which calls vibrator.vibrate when
        // vibrateEnabled is set.
        vibrator = ((MyApplication)getApplicationContext()).getVibrator();
        // The player was just created, so it is not playing yet. An IllegalStateException from the
        // player is only logged.
        try {
            if (!player.isPlaying()) {
                startAlarmSound();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Blinks every 250 ms for up to 1000 on-off cycles, unless snooze, dismiss or a correct
        // answer clears flashing first.
        if(flashEnabled){
            flashing = true;
            vibrateEnabled = true;
            blinkFlashlight(250, 1000);
        }

    }



    /**
     * Silences vibration and sound and unregisters the call listener. Each step is guarded because
     * snooze or dismiss may already have released or nulled the player.
     */
    protected void onDestroy() {
        try {
            if (vibrator!= null) {
                vibrator.cancel();
            }
        } catch (Exception e){

        }
        try {
            player.stop();
        } catch (Exception e) {
        }
        try {
            player.release();
            player = null;
        } catch (Exception e) {
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        ActivityLifecycleHelper.onActivityPaused(this);
    }

    protected void onResume() {
        super.onResume();
        // Every resume turns answering back on, so after a snooze, leaving and returning blocks
        // the back button again.
        answerEnabled = true;
    }

    public boolean isAnswerCorrect() {
        try {
            // Compares the answer with the parsed input by exact float equality, so "0.50" matches
            // an answer of 0.5. A lone "-" fails to parse and counts as wrong.
            return problem.getAnswer() == Float.parseFloat(input.toString());
        } catch (NumberFormatException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears flashing so any blinking thread stops, then opens the main screen and closes this
     * alert.
     */
    public void goToMain() {
        flashing = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
