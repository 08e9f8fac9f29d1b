package ai.norlafen.android.utils.customview.tooltip;

import ai.norlafen.android.databinding.TootipDialogBinding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-window dialog showing a title and subtitle in a box whose arrow points at a spot given
 * in the activity's window coordinates. Any tap closes it; a tap on a
 * peek-through view also reaches that view, as if the tip were not there.
 */
public class ToolTipDialog extends Dialog {

    /**
     * Where the box sits relative to the point. AUTO chooses BELOW when the point is in the upper
     * half of the activity's window and ABOVE otherwise.
     */
    public enum Position {
        ABOVE, BELOW, AUTO
    }

    /**
     * Told once the tip has closed, however it was closed.
     */
    public interface ToolTipListener {
        void onToolTipClosed();
    }

    private final Activity activity;
    private final TootipDialogBinding binding;
    private final List<View> peekThroughViews = new ArrayList<>();
    private int pointX;
    private int pointY;
    private Position position = Position.AUTO;
    /**
     * True while the current gesture started on a peek-through view and goes to the activity.
     */
    private boolean forwarding;

    public ToolTipDialog(Context context, Activity activity, int themeResId) {
        super(context, themeResId);
        this.activity = activity;
        binding = TootipDialogBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * An empty title hides the title view.
     */
    public ToolTipDialog title(CharSequence text) {
        binding.title.setText(text);
        binding.title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ToolTipDialog subtitle(CharSequence text) {
        binding.tooltipSubtitle.setText(text);
        binding.tooltipSubtitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Sets the arrow's target, (x, y) in the activity's window, as getLocationInWindow gives it.
     */
    public ToolTipDialog pointTo(int x, int y, Position position) {
        this.pointX = x;
        this.pointY = y;
        this.position = position;
        return this;
    }

    public ToolTipDialog setToolTipListener(ToolTipListener listener) {
        setOnDismissListener(dialog -> listener.onToolTipClosed());
        return this;
    }

    public ToolTipDialog addPeekThroughView(View view) {
        peekThroughViews.add(view);
        return this;
    }

    /**
     * Shows the arrow for the chosen side and places the box after each layout pass.
     */
    @Override
    public void show() {
        Position side = resolvePosition();
        binding.tooltipTopArrow.setVisibility(side == Position.BELOW ? View.VISIBLE : View.GONE);
        binding.bottomArrow.setVisibility(side == Position.ABOVE ? View.VISIBLE : View.GONE);
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(() -> place(side));
        super.show();
    }

    /**
     * Touches never reach the box. A gesture that starts on a peek-through view is passed on to
     * the activity; every gesture closes the tip when it ends.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            forwarding = hitsPeekThroughView(event.getRawX(), event.getRawY());
        }
        if (forwarding) {
            int[] origin = activityOrigin();
            MotionEvent copy = MotionEvent.obtain(event);
            copy.setLocation(event.getRawX() - origin[0], event.getRawY() - origin[1]);
            activity.dispatchTouchEvent(copy);
            copy.recycle();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            forwarding = false;
            dismiss();
        }
        return true;
    }

    private Position resolvePosition() {
        if (position != Position.AUTO) {
            return position;
        }
        int height = activity.getWindow().getDecorView().getHeight();
        if (height == 0) {
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        return pointY < height / 2 ? Position.BELOW : Position.ABOVE;
    }

    /**
     * Centres the box (arrows included) on the point as far as the window allows, slides the
     * arrow along the box towards the point, then moves the box so the arrow's tip touches the
     * point. Moves are relative to where the views are, so running it again changes nothing.
     */
    private void place(Position side) {
        View root = binding.getRoot();
        View box = binding.tooltipDialogBox;
        View arrow = side == Position.BELOW ? binding.tooltipTopArrow : binding.bottomArrow;
        int[] origin = activityOrigin();
        float targetX = origin[0] + pointX;
        float targetY = origin[1] + pointY;

        int[] rootAt = locationOf(root);
        int[] boxAt = locationOf(box);
        float maxLeft = rootAt[0] + root.getWidth() - box.getWidth();
        float left = Math.max(rootAt[0], Math.min(targetX - box.getWidth() / 2f, maxLeft));
        box.setTranslationX(box.getTranslationX() + left - boxAt[0]);

        // The arrow stays within the box, which clips it.
        float halfArrow = arrow.getWidth() / 2f;
        float arrowX = Math.min(targetX, left + box.getWidth() - halfArrow);
        arrowX = Math.max(left + halfArrow, arrowX);
        int[] arrowAt = locationOf(arrow);
        arrow.setTranslationX(arrow.getTranslationX() + arrowX - (arrowAt[0] + halfArrow));
        float tipY = side == Position.BELOW ? arrowAt[1] : arrowAt[1] + arrow.getHeight();
        box.setTranslationY(box.getTranslationY() + targetY - tipY);
    }

    private boolean hitsPeekThroughView(float rawX, float rawY) {
        for (View view : peekThroughViews) {
            int[] at = locationOf(view);
            if (view.isShown() && rawX >= at[0] && rawX < at[0] + view.getWidth()
                    && rawY >= at[1] && rawY < at[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screen position of the activity window's top-left corner.
     */
    private int[] activityOrigin() {
        return locationOf(activity.getWindow().getDecorView());
    }

    private static int[] locationOf(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }
}
