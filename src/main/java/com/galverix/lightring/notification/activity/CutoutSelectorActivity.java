/*
 * Lets the user place and size a rectangular box near the top of the screen, then saves its edges
 * to shared preferences. onCreate loads the saved box, or a default 80 px square at the top right,
 * into four seek bars (left, top, width, height). onResume then builds a CropView from those seek
 * bar values and adds it as a separate overlay window 200 dp tall, so onCreate must have run
 * first. Seek bar moves push edges into the CropView, drags in the CropView push values back into
 * the bars and labels, and the toggle locks width and height together. The crop button saves the
 * box and finishes; onPause hides the overlay and onDestroy removes it.
 */
package com.galverix.lightring.notification.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.cropper.CropView;
import com.galverix.lightring.notification.cropper.CropViewChangeListener;
import com.galverix.lightring.notification.cropper.cropwindow.edge.Edge;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;

public class CutoutSelectorActivity extends Activity {

    /**
     * Created lazily in the first onResume, so it is null until then; onPause and onDestroy check
     * for null.
     */
    private CropView cropView = null;

    /**
     * Each label shows its seek bar's value rounded to a whole number, in pixels: X is the left
     * edge, Y the top edge, W the width and H the height.
     */
    private TextView tvX = null;
    private SeekBar skX = null;

    private TextView tvY = null;
    private SeekBar skY = null;

    private TextView tvW = null;
    private SeekBar skW = null;

    private TextView tvH = null;
    private SeekBar skH = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because requesting them after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_cutout_selector);

        Button btnCrop = findViewById(R.id.Button_crop);
        tvX = findViewById(R.id.pos_x);
        skX = findViewById(R.id.sk_pos_x);

        tvY = findViewById(R.id.pos_y);
        skY = findViewById(R.id.sk_pos_y);

        tvW = findViewById(R.id.pos_w);
        skW = findViewById(R.id.sk_pos_w);

        tvH = findViewById(R.id.pos_h);
        skH = findViewById(R.id.sk_pos_h);

        ToggleButton tgCircle = findViewById(R.id.crop_circle);

        // Final so the anonymous click listener can capture it.
        final SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(this);

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RectF bounds = cropView.getCutoutBound();
                // The box is saved only if its bottom is above 0. The activity finishes either
                // way.
                if (bounds.bottom > 0) {
                    sharedPref.putString(Constants.KEY_LRING_SHAPE, Constants.KEY_LRING_SHAPE_CUSTOM);
                    sharedPref.putBoolean(Constants.KEY_LRING_SHAPE_CUSTOM_SELECTED, true);
                    // Edges are saved as left, top, right, bottom in the overlay's pixel
                    // coordinates, which start at its top-left corner.
                    sharedPref.putFloat(Constants.KEY_LRING_TOPX, bounds.left);
                    sharedPref.putFloat(Constants.KEY_LRING_TOPY, bounds.top);
                    sharedPref.putFloat(Constants.KEY_LRING_BOTTOMX, bounds.right);
                    sharedPref.putFloat(Constants.KEY_LRING_BOTTOMY, bounds.bottom);
                }

                CutoutSelectorActivity.this.finish();
            }
        });

        // size.x, the display width in pixels, sets the X and W seek bar ranges; it is final so
        // the listeners can capture it.
        Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // Turning the lock on for a box that is not square keeps left, top and bottom and sets
        // width to height. Example: a box from (100,20) to (300,80) becomes (100,20) to (160,80),
        // width 60.
        tgCircle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                RectF bounds = cropView.getCutoutBound();
                if (isChecked && (bounds.right - bounds.left != bounds.bottom - bounds.top)) {
                    cropView.initCutoutBound(new RectF(bounds.left, bounds.top, bounds.left + bounds.bottom - bounds.top, bounds.bottom));
                    tvW.setText(nomalizeCoordinate(bounds.bottom - bounds.top));
                    skW.setProgress((int) (bounds.bottom - bounds.top));
                }

                // While locked, width takes height's range; otherwise it takes the screen width
                // less a 20 px margin on each side. The old progress is set again after setMax, so
                // a value above a smaller new max ends up clamped to that max.
                int oldW = skW.getProgress();
                if (isChecked) {
                    skW.setMax(skH.getMax());
                } else {
                    skW.setMax(size.x - 20 - 20);
                }
                skW.setProgress(oldW);

                LogUtils.e("xxx", "chay o day");

                // Passes the lock state to the CropView so its own drags follow the same rule,
                // then redraws it.
                cropView.setFixedAspectRatio(isChecked);
                cropView.invalidate();

            }
        });

        // Side of the default square box, in pixels.
        int DIAMETER = 80;

        // Defaults give an 80 px square 20 px from the top and right edges. Example: on a 1080 px
        // wide screen the box runs from (980,20) to (1060,100).
        float ringX = sharedPref.getFloat(Constants.KEY_LRING_TOPX, size.x - 20 - DIAMETER);
        float ringY = sharedPref.getFloat(Constants.KEY_LRING_TOPY, 20);

        float ringBottomX = sharedPref.getFloat(Constants.KEY_LRING_BOTTOMX, size.x - 20);
        float ringBottomY = sharedPref.getFloat(Constants.KEY_LRING_BOTTOMY, 20 + DIAMETER);

        // Until a custom box has been saved once, any stored edges are replaced by the default
        // square.
        if (!sharedPref.getBoolean(Constants.KEY_LRING_SHAPE_CUSTOM_SELECTED, false)) {
            ringX = size.x - 20 - DIAMETER;
            ringY = 20;
            ringBottomX = size.x - 20;
            ringBottomY = 20 + DIAMETER;
        }


        tvX.setText(nomalizeCoordinate(ringX));
        // This max lets the left edge go just far enough for an 80 px box to keep its 20 px right
        // margin, for example 980 on a 1080 px screen.
        skX.setMax(size.x - 20 - DIAMETER);
        // The cast truncates while the label rounds, so 12.6 shows as "13" on a bar set to 12.
        skX.setProgress((int) ringX);

        tvY.setText(nomalizeCoordinate(ringY));
        // The range is tied to the overlay's 200 dp height from addCropImageView. Example: at
        // density 3 that is 600 px, so the max is 600 - 20 - 80 = 500.
        skY.setMax((int) (200 * Resources.getSystem().getDisplayMetrics().density - 20 - DIAMETER));
        skY.setProgress((int) ringY);

        tvW.setText(nomalizeCoordinate(ringBottomX - ringX));
        skW.setMax(size.x - 20 - 20);
        skW.setProgress((int) (ringBottomX - ringX));

        tvH.setText(nomalizeCoordinate(ringBottomY - ringY));
        // The height range is the 200 dp overlay height less a 20 px margin at the top and the
        // bottom.
        skH.setMax((int) (200 * Resources.getSystem().getDisplayMetrics().density - 20 - 20));
        skH.setProgress((int) (ringBottomY - ringY));

        // Only user moves are handled, so setProgress calls from the CropView listener do not feed
        // back into the CropView. The width is read before the left edge moves, then the right
        // edge is shifted by the same amount so the box keeps its width.
        skX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float oldW = Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate();

                    cropView.setCoordinate(Edge.LEFT, progress);
                    // Edge constants are enum singletons, so this coordinate is state shared with
                    // every other reader of Edge.
                    Edge.RIGHT.setCoordinate(progress + oldW);

                    tvX.setText(nomalizeCoordinate(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same as the X bar but vertical: the top edge moves to the new value and the bottom edge
        // follows, keeping the height.
        skY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float oldH = Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate();

                    cropView.setCoordinate(Edge.TOP, progress);
                    Edge.BOTTOM.setCoordinate(progress + oldH);

                    tvY.setText(nomalizeCoordinate(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The width moves only the right edge. While locked, the bottom edge and the H bar are set
        // to the same size; that setProgress is not from the user, so the H listener does nothing.
        skW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    cropView.setCoordinate(Edge.RIGHT, progress + Edge.LEFT.getCoordinate());
                    tvW.setText(nomalizeCoordinate(progress));

                    if (tgCircle.isChecked()) {
                        cropView.setCoordinate(Edge.BOTTOM, progress + Edge.TOP.getCoordinate());
                        tvH.setText(nomalizeCoordinate(progress));
                        skH.setProgress(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Mirror of the W listener: the height moves the bottom edge, and while locked the right
        // edge and the W bar follow.
        skH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    cropView.setCoordinate(Edge.BOTTOM, progress + Edge.TOP.getCoordinate());
                    tvH.setText(nomalizeCoordinate(progress));

                    if (tgCircle.isChecked()) {
                        cropView.setCoordinate(Edge.RIGHT, progress + Edge.LEFT.getCoordinate());
                        tvW.setText(nomalizeCoordinate(progress));
                        skW.setProgress(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onPause() {
        // The overlay is its own window and would stay on screen over other apps, so it is hidden
        // while the activity is paused.
        if (cropView != null) {
            cropView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The overlay window is removed with the activity, so it does not outlive a finish or a
        // rotation.
        if (cropView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(cropView);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The first resume builds the box from the seek bars set in onCreate, with right = X + W
        // and bottom = Y + H. Later resumes only show the overlay again.
        if (this.cropView == null) {
            cropView = new CropView(CutoutSelectorActivity.this);
            // Drags in the CropView update the labels and bars here. These setProgress calls are
            // not from the user, so the seek bar listeners skip them.
            cropView.setCropViewChangedListener(new CropViewChangeListener() {
                @Override
                public void onCropViewChanged() {
                    RectF bounds = cropView.getCutoutBound();

                    tvX.setText(nomalizeCoordinate(bounds.left));
                    skX.setProgress((int) bounds.left);

                    tvY.setText(nomalizeCoordinate(bounds.top));
                    skY.setProgress((int) bounds.top);

                    tvW.setText(nomalizeCoordinate(bounds.right - bounds.left));
                    skW.setProgress((int) (bounds.right - bounds.left));

                    tvH.setText(nomalizeCoordinate(bounds.bottom - bounds.top));
                    skH.setProgress((int) (bounds.bottom - bounds.top));
                }
            });

            cropView.initCutoutBound(new RectF(skX.getProgress(), skY.getProgress(), skW.getProgress() + skX.getProgress(), skH.getProgress() + skY.getProgress()));


            addCropImageView(cropView);
        } else {
            cropView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    private void addCropImageView(CropView view) {
        // The overlay is not focusable and not touch modal, so touches outside it reach the
        // activity's seek bars and buttons. Overlay window types need the draw-over-other-apps
        // permission.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );

        // From Android O on, apps cannot add TYPE_SYSTEM_ALERT windows and must use
        // TYPE_APPLICATION_OVERLAY instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The 200 dp height matches the Y and H seek bar ranges set in onCreate. Top-start gravity
        // puts the overlay's origin at the screen's top-left corner.
        mLayoutParams.height = (int) (200 * getResources().getDisplayMetrics().density);
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;

        windowManager.addView(view, mLayoutParams);
    }

    /**
     * Rounds half up to a whole number, for example 12.5 gives "13" and -0.5 gives "0".
     */
    private String nomalizeCoordinate(float coor) {
        return String.valueOf(Math.round(coor));
    }
}
