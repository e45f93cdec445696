/*
 * Draws a single line of text centred over a ProgressBar. Text from the layout attributes or from
 * setText is first cut to the character cap from TextConfig, then, when a pixel maximum is set,
 * shortened again using an estimated average character width. Each constructor reads the
 * attributes, where there are any, before initPaint builds the one Paint that measuring and
 * drawing share. In wrap_content (AT_MOST) mode the view is sized to the text, and each draw
 * paints the bar first and the text over it. A click callback can be attached that reports a
 * result to a listener.
 */
package san.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.brivatix.R;

import san.config.TextConfig;
import san.ad.AdData;
import san.log.Logger;

public class TextProgress extends ProgressBar {
    protected Paint paint;
    public static String TAG = "AD.TextProgress";
    protected int textColor = Color.WHITE;
    private int textSize = 20;
    protected int defaultTextColor = Color.WHITE;
    /**
     * Applied through setProgress in initPaint; with ProgressBar's default max of 100, the value
     * 100 fills the bar.
     */
    protected int progress = 100;
    protected int marginRight;
    protected int marginTop;
    protected int marginBottom;
    private boolean bold = false;
    protected int marginLeft;
    /**
     * Pixel width limit for the text; 0 turns ellipsizing off.
     */
    private int maxLength = 0;
    protected String text;

    public TextProgress(Context context) {
        super(context);
        Logger.log(TAG, "init");
        initPaint();
    }

    public TextProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        Logger.log(TAG, "init");
        initPaint();
    }

    public TextProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
        Logger.log(TAG, "init");
        initPaint();
    }

    private void initAttributes(AttributeSet attrs) {
        // The 14dp dimension resource is only the fallback, used when the textSize attribute is
        // absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.san_TextProgress);
        if (typedArray != null) {
            textSize = getResources().getDimensionPixelSize(R.dimen.san_common_dimens_14dp);
            textSize = typedArray.getDimensionPixelSize(R.styleable.san_TextProgress_textSize, textSize);
            marginLeft = typedArray.getDimensionPixelSize(R.styleable.san_TextProgress_text_margin_left, 0);
            marginRight = typedArray.getDimensionPixelSize(R.styleable.san_TextProgress_text_margin_right, 0);
            marginTop = typedArray.getDimensionPixelSize(R.styleable.san_TextProgress_text_margin_top, 0);
            marginBottom = typedArray.getDimensionPixelSize(R.styleable.san_TextProgress_text_margin_bottom, 0);
            bold = typedArray.getBoolean(R.styleable.san_TextProgress_text_bold, false);
            // The character cap is applied first, so ellipsize then measures the already-truncated
            // string.
            text = truncate(typedArray.getString(R.styleable.san_TextProgress_text));
            maxLength = typedArray.getDimensionPixelSize(R.styleable.san_TextProgress_text_max_length, 0);
            if (maxLength > 0) {
                text = ellipsize(text, textSize, maxLength);
            }
            defaultTextColor = typedArray.getColor(R.styleable.san_TextProgress_text_default_color, Color.WHITE);
            typedArray.getColor(R.styleable.san_TextProgress_button_default_color,
                    getResources().getColor(R.color.san_color_00ca89));
            progress = typedArray.getInteger(R.styleable.san_TextProgress_normal_progress, 100);
            typedArray.getInteger(R.styleable.san_TextProgress_normal_finish_progress, progress);
            typedArray.recycle();
        }
    }

    // Cuts the text so that it fits into maxLength pixels, appending "..."
    private String ellipsize(String text, float textSize, float maxLength) {
        if (text == null || TextUtils.isEmpty(text) || maxLength <= 0) {
            return text;
        }
        String newStr = text;
        Paint p = new Paint();
        p.setTextSize(textSize);

        float strLength = p.measureText(text);
        if (strLength > maxLength) {
            try {
                // Estimates the cut from the average character width. Example: a 12-character
                // string measuring 120px gives 10px per character; with maxLength 80, index =
                // floor(8) - 1 = 7, so 7 characters plus "..." remain.
                float textLength = strLength / text.length();
                int index = (int) Math.floor(maxLength / textLength) - 1;
                // An index of 0 or less, or one not below the length, leaves the text unchanged.
                if (index > 0 && index < text.length()) {
                    newStr = text.substring(0, index) + "...";
                }
            } catch (Exception ignored) {
            }
        }
        return newStr;
    }

    // Limits the text to the configured number of characters, appending "..."
    private String truncate(String text) {
        // Example: with a cap of 10, a 15-character string becomes its first 10 characters plus
        // "...", 13 characters in all.
        if (text == null || text.length() <= TextConfig.getMaxTextLength()) {
            return text;
        }
        return text.substring(0, TextConfig.getMaxTextLength()) + "...";
    }

    protected void initPaint() {
        // Runs from every constructor after initAttributes, so the attribute values are applied
        // here. With the Context-only constructor defaultTextColor keeps the attribute's default,
        // white.
        setProgress(progress);
        textColor = defaultTextColor;

        // The measuring and drawing methods return early while paint is null, so they do nothing
        // until this runs.
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            if (bold) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    public String getText() {
        return text;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The bar is drawn first so the text is painted on top of it.
        super.onDraw(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass size stays in place when paint is still null.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (paint == null) {
            return;
        }

        int measureWidth = measureWidth(getSuggestedMinimumWidth(), widthMeasureSpec);
        int measureHeight = measureHeight(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * UNSPECIFIED takes the larger of the minimum and the spec size, and EXACTLY takes the spec
     * size. AT_MOST uses the text width plus padding and margins, so a 90px text with 8px padding
     * on each side and 4px margins on each side gives 90 + 16 + 8 = 114. With null text the
     * suggested minimum width is kept.
     */
    protected int measureWidth(int width, int measureSpecWidth) {
        if (paint == null) {
            return width;
        }

        int result = width;
        int specMode = MeasureSpec.getMode(measureSpecWidth);
        int specSize = MeasureSpec.getSize(measureSpecWidth);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(width, specSize);
                break;
            case MeasureSpec.AT_MOST:
                if (text != null) {
                    result = (int) paint.measureText(text) + getPaddingLeft()
                            + getPaddingRight() + marginLeft + marginRight;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void reset() {
    }

    protected void drawText(Canvas canvas) {
        if (paint == null) {
            return;
        }
        // Once the view has been measured, the secondary progress is cleared on every draw.
        if (getMeasuredWidth() != 0) {
            this.setSecondaryProgress(0);
        }
        paint.setColor(textColor);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline that centres the text vertically, shifted up by 2px
        float baseline = ((getHeight() - fontMetrics.bottom - fontMetrics.top) / 2) - 2;
        // Read through getText rather than the field, so a subclass that overrides getText changes
        // what is drawn.
        String text = getText();
        Logger.log(TAG, "drawCustomText : " + text);
        Logger.log(TAG, "id = " + getId());
        if (text != null) {
            // The x position is the centre point because the paint is centre-aligned.
            canvas.drawText(text, getWidth() / 2f, baseline, paint);
        }

    }

    public void setText(String text) {
        // The same truncate-then-ellipsize order as the XML path. A layout is requested too, so a
        // wrap_content width is measured again for the new text.
        this.text = truncate(text);
        if (maxLength > 0) {
            this.text = ellipsize(this.text, textSize, maxLength);
        }
        requestLayout();
        invalidate();
    }

    protected int measureHeight(int height, int measureSpecHeight) {
        if (paint == null) {
            return height;
        }

        int result = height;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(height, specSize);
                break;
            case MeasureSpec.AT_MOST:
                // Only font metrics are used, so the height is the same for any string, including
                // null text. Example: ascent -15 and descent 4 give 19px plus padding and margins.
                result = (int) (-paint.ascent() + paint.descent()) + getPaddingTop()
                        + getPaddingBottom() + marginTop + marginBottom;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setCallback(final AdData adData, final OnResultListener listener) {
        // Replaces any click listener already set. Each click calls onResult(false, false), so a
        // null listener fails at click time, not here.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(false, false);
            }
        });
    }

    /**
     * The only call shown here passes false for both flags.
     */
    public interface OnResultListener {
        void onResult(boolean success, boolean isFailed);
    }
}
