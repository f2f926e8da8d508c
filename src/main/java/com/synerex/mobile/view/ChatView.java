/*
 * Custom view that sums record amounts into time buckets and draws them as a bar chart. The
 * buckets are 24 hours, 7 weekdays, the days of a month, the 3 months of a quarter or 12 months,
 * plotted on a 0 to max Y scale with a dashed target line. Setters store the style, date, quarter,
 * unit, target and list, then call postInvalidate. onDraw recomputes width and the axis height,
 * draws the axes, grid, target line and Y labels, then branches on style to one drawRect method.
 * Each drawRect method buckets the list through parseDatas and calls its drawTextX method, which
 * repeats the same block-width formula so labels sit under the bars.
 */
package com.synerex.mobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.SaleObjectBean;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.DimenUtil;

import java.util.List;

/**
 * 组合图 画布一
 */
public class ChatView extends View {

    /**
     * Kept for the dp-to-pixel conversions done at draw time.
     */
    private Context context;
    /**
     * Assigned at the start of onDraw. width is the view width and height is the y of the X axis,
     * 20dp above the bottom edge. Every drawing helper reads these two fields, so they only give
     * sensible output when called after onDraw has set them.
     */
    private int height, width;
    private int paddingLeft;    // 左边间距距离 dp
    private int paddingTop;     // 顶部间距距离 像素
    /**
     * Stays in dp and goes through DimenUtil.dip2px at every use, whereas paddingTop is converted
     * to pixels once in init.
     */
    private final int DEFAULTPADDINGLEFT = 30;      // Y轴与边的边距离
    private final int DEFAULTPADDINGTOP = 20;
    /**
     * These are the values the switch in onDraw handles. Any other style draws only the axes,
     * grid, target line and Y labels.
     */
    public static final int CHATVIEW_STYLE_DAYS = 1;   // 柱状图 24小时
    public static final int CHATVIEW_STYLE_WEEKS = 2; // 周
    public static final int CHATVIEW_STYLE_MONTHS = 3; // 月
    public static final int CHATVIEW_STYLE_SEASON = 4; // 季度
    public static final int CHATVIEW_STYLE_YEARS = 5; // 年度

    /**
     * Y value of the dashed line; a bucket at or above it is painted red. Zero turns the dashed
     * line off.
     */
    private float target; // 目标数据
    /**
     * Value at the top of the Y scale. Bars are drawn as value / max of the plot height, so max
     * must stay positive.
     */
    private int max = 100;  // 最大值
    /**
     * Quarter number starting at 1, used only for the season-style X labels.
     */
    private int seasonCount = 1; // 第几季度
    /**
     * Only its first seven characters are read, as the year-month whose day count sets the
     * month-style buckets. It therefore needs at least seven characters whenever the month style
     * is drawn.
     */
    private String date = "2015-01-17"; // 日期
    private List<SaleObjectBean> sobList;
    private int style = CHATVIEW_STYLE_DAYS;  // 显示样式
    private String unit_Y = "元"; // 单位

    public ChatView(Context context) {
        super(context);
        init(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化一些变量
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The top margin is converted once here; the left margin is kept in dp.
        paddingTop = DimenUtil.dip2px(context, DEFAULTPADDINGTOP);
        this.paddingLeft = DEFAULTPADDINGLEFT;
    }

    /**
     * Nothing is invalidated here, so the new unit only shows on the next redraw.
     */
    public void setUnitY(String unit_Y) {
        this.unit_Y = unit_Y;
    }


    /**
     * Changes only how buckets are built and drawn. The month and season styles still rely on the
     * date and seasonCount set by the other setters.
     */
    public void setStyle(int style) {
        this.style = style;
        postInvalidate();
    }

    /**
     * 设置统计样式 季度时 必须调用
     *
     * @param style       如：CHATVIEW_STYLE_SEASON
     * @param seasonCount 季度
     */
    public void setStyle(int style, int seasonCount, String date, String unit_Y, float target, List<SaleObjectBean> sobList) {
        this.style = style;
        this.seasonCount = seasonCount;
        // A null unit or date keeps the previous value, while sobList and target are always
        // replaced.
        if (unit_Y != null) {
            this.unit_Y = unit_Y;
        }
        if (date != null) {
            this.date = date;
        }
        this.sobList = sobList;
        this.target = target;
        // A target below 1 counts as no target: the dashed line is skipped and max falls back to
        // 100.
        if (target < 1) {
            this.target = 0;
        }
        // Worked example: target 100 gives 150, which is not divisible by 4, so max becomes (37 +
        // 1) * 4 = 152 and the Y labels read 0, 38, 76, 114, 152. Keeping max a multiple of 4
        // keeps max / 4 in drawTextY exact.
        if (this.target != 0) {
            max = (int) (3 * target / 2);
            if (max % 4 != 0) {  // 以target 的1.5倍做最高点刻度 的计算,
                // 首先是整数，最大刻度 为该数 以除尽4的整数
                max = (max / 4 + 1) * 4;
            }
        } else {
            max = 100;
        }

        postInvalidate();
    }

    /**
     * 设置季度块状图
     *
     * @param seasonCount 如每年的 第一个季度 1,2,3(月)
     */
    public void setSeasonCount(int seasonCount) {
        // Affects only the X labels, because parseDatas folds months by their position in a
        // quarter whatever this value is.
        this.seasonCount = seasonCount;
        postInvalidate();
    }


    /**
     * 设置块状图的 月份
     *
     * @param date 2015-01-17
     */
    public void setMonthDate(String date) {
        // The date must be non-null when the month style is drawn, since parseDatas and the month
        // drawers call substring(0, 7) on it.
        this.date = date;
        postInvalidate();
    }

    /**
     * 设置数据
     *
     * @param sobList
     */
    public void setData(List<SaleObjectBean> sobList) {
        // A null list makes parseDatas return null, so only the axes, grid and labels appear.
        this.sobList = sobList;
        postInvalidate();
    }

    /**
     * 设置目标线值 及最大值
     *
     * @param target
     */
    public void setTarget(float target) {
        this.target = target;
        // Unlike the six-argument setStyle, this neither rounds to a multiple of 4 nor zeroes
        // small targets. Target 0.5 gives max 0, which is replaced by 100, and the dashed line is
        // still drawn because target is non-zero.
        max = (int) (3 * target / 2);  // 1.5 倍  int
        if (max < 1) {
            max = 100;
        }
        postInvalidate();
    }

    /**
     * A Paint is created on every draw; the annotation silences the lint warning for allocation
     * inside onDraw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        width = getWidth();
        // The strip of 20dp below the X axis is where the X labels hang.
        height = getHeight() - DimenUtil.dip2px(context, DEFAULTPADDINGTOP);
        // 画轴线
        canvas.drawLine(DimenUtil.dip2px(context, paddingLeft),
                DimenUtil.dip2px(context, 10),
                DimenUtil.dip2px(context, paddingLeft),
                height, p);
        canvas.drawLine(DimenUtil.dip2px(context, paddingLeft), height, width
                - DimenUtil.dip2px(context, paddingLeft), height, p);
        // Grid, target line and Y labels are drawn first so the bars drawn afterwards paint over
        // them.
        drawline(canvas); // 中部横线
        drawStrokeline(canvas); //目标标杆
        drawTextY(canvas);   // Y 轴刻度
        switch (style) {
            case CHATVIEW_STYLE_DAYS:
                drawRectDays(canvas);  //  日块状图
                break;
            case CHATVIEW_STYLE_WEEKS:
                drawRectWeeks(canvas);  //  周块状图
                break;
            case CHATVIEW_STYLE_MONTHS:
                drawRectMonth(canvas);  //  月块状图
                break;
            case CHATVIEW_STYLE_SEASON:
                drawRectSeason(canvas); // 季度
                break;
            case CHATVIEW_STYLE_YEARS:
                drawRectYears(canvas); // 年度 块状图
                break;
            default:
                break;
        }
    }


    /**
     * 解析数据
     */
    private float[] parseDatas() {
        // Returns an array of bucket totals whose length fits the current style, or null when
        // there is no list or the style is unknown. Every drawRect method checks for null.
        if (sobList == null) {
            return null;
        }
        float[] datas = null;
        switch (style) {
            case CHATVIEW_STYLE_DAYS:
                datas = new float[24];
                // CalendarUtil gives 1-based positions, so index n is added to slot n - 1, and
                // indices below 1 are dropped.
                for (SaleObjectBean sob : sobList) {
                    int index = CalendarUtil.getHour(sob.getCreateTime());
                    if (index >= 1) {
                        datas[index - 1] += Float.valueOf(sob.getNum()); // 每小时的销量累加进当天的第几小时
                    }
                }
                break;
            case CHATVIEW_STYLE_WEEKS:
                datas = new float[]{0, 0, 0, 0, 0, 0, 0};
                for (SaleObjectBean sob : sobList) {
                    int index = CalendarUtil.DateToWeek(sob.getCreateTime());
                    if (index >= 1) {
                        datas[index - 1] += Float.valueOf(sob.getNum()); // 每天的销量累加进当周的第几天
                    }
                }
                break;
            case CHATVIEW_STYLE_MONTHS:
                // The bucket count is the number of days in the year-month given by the date, and
                // days outside 1..count are ignored.
                int count = CalendarUtil.getInstance().getCalDayByYearAndMonth(date.substring(0, 7)); //传参 月
                datas = new float[count];
                for (SaleObjectBean sob : sobList) {
                    int index = CalendarUtil.getdayofMonth(sob.getCreateTime());
                    if (index >= 1 && index <= count) {
                        datas[index - 1] += Float.valueOf(sob.getNum()); // 每天的销量累加进当月的第几天

                    }
                }
                break;
            case CHATVIEW_STYLE_SEASON:
                // Months fold by their position within a quarter: months 1, 4, 7 and 10 go to slot
                // 0, months 2, 5, 8 and 11 to slot 1, and months 3, 6, 9 and 12 to slot 2. Records
                // are not filtered by seasonCount, so January and April totals share slot 0.
                datas = new float[]{0, 0, 0};
                for (SaleObjectBean sob : sobList) {
                    int index = CalendarUtil.getMonthofDate(sob.getCreateTime());
                    // Month 0 is skipped.
                    if (index != 0) {
                        if (index % 3 == 0) {
                            datas[2] += Float.valueOf(sob.getNum()); // 每月的销量累加进季度内的第几个月
                        } else if (1 == index % 3) {
                            datas[0] += Float.valueOf(sob.getNum());
                        } else if (2 == index % 3) {
                            datas[1] += Float.valueOf(sob.getNum());
                        }
                    }
                }
                break;
            case CHATVIEW_STYLE_YEARS:
                datas = new float[12];
                for (SaleObjectBean sob : sobList) {
                    int index = CalendarUtil.getMonthofDate(sob.getCreateTime());
                    if (index >= 1 && index <= 12) {
                        datas[index - 1] += Float.valueOf(sob.getNum()); // 每月的销量累加进当年的每月
                    }
                }
                break;
        }
        return datas;
    }

    /**
     * 日块状绘图
     */
    private void drawRectDays(Canvas canvas) {
        int count = 24; // 每日小时数
        int paddingDp = 5;
        int padding = DimenUtil.dip2px(context, paddingDp); // 两边保留空白
        // Worked example at density 3 and width 1080: paddingLeft is 90px, so preWidth = (1080 -
        // 180 - 10) / 24 = 37, padding is 15 and center = (37 - 15) / 2 = 11. drawTextXForDays
        // repeats this formula so each hour label lands under its bar.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 10) / count; // 每块宽
        int center = (preWidth - padding) / 2; // 块中心
        //标题画笔
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 8));
        titlePaint.getFontMetrics();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        //块状图画笔
        Paint p0 = new Paint();
        p0.setAlpha(50);
        p0.setColor(getResources().getColor(R.color.DarkGray));
        p0.setStyle(Paint.Style.STROKE);
        p0.setAntiAlias(true);
        Paint p1 = new Paint();
        p1.setColor(0xff1078cf);
        float[] datas = parseDatas(); //sobList
        drawTextXForDays(canvas);

        // The axis labels are drawn before this check, so a null list still shows the hour scale.
        if (datas == null || datas.length != count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // 画空白矩形
            canvas.drawRect(i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft - 1),
                    height - target / max * (height - paddingTop),
                    (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft),
                    height, p0);
            // The filled bar stops 1dp above the axis, and its top uses the same value-to-y
            // mapping as the target line. With max 152, height 500 and paddingTop 40, a value of
            // 76 gives a top of 500 - 76 / 152 * 460 = 270.
            Rect rect = new Rect();
            rect.left = i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft);
            rect.right = (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft - 1);
            rect.bottom = height - DimenUtil.dip2px(context, 1);
            rect.top = (int) (height - (datas[i] / max * (height - paddingTop)));
            // A value far above max would put the top above the view, so it is clamped to the top
            // edge.
            if (rect.top < 0) {
                rect.top = 0;
            }
            // With target 0 every bar, even an empty one, counts as reaching the target and is
            // red.
            if (datas[i] >= target) {
                p1.setColor(0xffff0000);
            } else {
                p1.setColor(0xff1078cf);
            }
            canvas.drawRect(rect, p1);

            // The label is the truncated integer, centred 2dp above the bar top.
            if (datas[i] != 0) { // 数值不为0的话
                canvas.drawText(String.valueOf((int) datas[i]), DimenUtil.dip2px(context, paddingLeft)
                                + i * preWidth + padding + center, rect.top
                                - DimenUtil.dip2px(context, 2),
                        titlePaint);
            }
        }
    }

    /**
     * 年块状绘图
     */
    private void drawRectYears(Canvas canvas) {
        int count = 12; // 每年月数
        int paddingDp = 5;
        int padding = DimenUtil.dip2px(context, paddingDp); // 两边保留空白
        // Two pixels are taken off each block: with 890px of room, 890 / 12 = 74 becomes 72,
        // leaving extra space on the right for the unit label.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 10) / count - 2; // 每块宽 为防四舍五入
        int center = (preWidth - padding) / 2; // 块中心
        //标题画笔
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        titlePaint.getFontMetrics();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        //块状图画笔
        Paint p0 = new Paint();
        p0.setAlpha(50);
        p0.setColor(getResources().getColor(R.color.DarkGray));
        p0.setStyle(Paint.Style.STROKE);
        p0.setAntiAlias(true);
        Paint p1 = new Paint();
        p1.setColor(0xff1078cf);
        float[] datas = parseDatas(); //sobList
        drawTextXForYears(canvas);

        if (datas == null || datas.length != count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // 画空白矩形
            canvas.drawRect(i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft - 1),
                    height - target / max * (height - paddingTop),
                    (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft),
                    height, p0);
            Rect rect = new Rect();
            rect.left = i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft);
            rect.right = (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft - 1);
            rect.bottom = height - DimenUtil.dip2px(context, 1);
            rect.top = (int) (height - (datas[i] / max * (height - paddingTop)));
            // A value too large for the view pins the bar top 2dp above paddingTop, the level of
            // the highest Y label, unlike the day chart, which clamps to 0.
            if (rect.top < 0) {
                rect.top = paddingTop - DimenUtil.dip2px(context, 2);
            }
            if (datas[i] >= target) {
                p1.setColor(0xffff0000);
            } else {
                p1.setColor(0xff1078cf);
            }
            canvas.drawRect(rect, p1);

            if (datas[i] != 0) { // 数值不为0的话
                canvas.drawText(String.valueOf((int) datas[i]), DimenUtil.dip2px(context, paddingLeft)
                                + i * preWidth + padding + center, rect.top
                                - DimenUtil.dip2px(context, 2),
                        titlePaint);
            }
        }
    }


    /**
     * 月块状绘图
     */
    private void drawRectMonth(Canvas canvas) {
        // Must give the same count as parseDatas, or the length check below skips the bars.
        int count = CalendarUtil.getInstance().getCalDayByYearAndMonth(date.substring(0, 7)); // 每月天数
        int paddingDp = 5;
        int padding = DimenUtil.dip2px(context, paddingDp); // 两边保留空白
        // With 31 days and 890px of room, each block is 28px; after the 15px left gap, 13px of bar
        // remains.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 10) / count; // 每块宽
        int center = (preWidth - padding) / 2; // 块中心
        //标题画笔
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 8));
        titlePaint.getFontMetrics();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        //块状图画笔
        Paint p0 = new Paint();
        p0.setAlpha(50);
        p0.setColor(getResources().getColor(R.color.DarkGray));
        p0.setStyle(Paint.Style.STROKE);
        p0.setAntiAlias(true);
        Paint p1 = new Paint();
        p1.setColor(0xff1078cf);
        float[] datas = parseDatas(); //sobList
        drawTextXForMonth(canvas);

        if (datas == null || datas.length != count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // 画空白矩形
            canvas.drawRect(i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft - 1),
                    height - target / max * (height - paddingTop),
                    (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft),
                    height, p0);
            Rect rect = new Rect();
            rect.left = i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft);
            rect.right = (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft - 1);
            rect.bottom = height - DimenUtil.dip2px(context, 1);
            rect.top = (int) (height - (datas[i] / max * (height - paddingTop)));
            if (rect.top < 0) {
                rect.top = paddingTop - DimenUtil.dip2px(context, 2);
            }
            if (datas[i] >= target) {
                p1.setColor(0xffff0000);
            } else {
                p1.setColor(0xff1078cf);
            }
            canvas.drawRect(rect, p1);

            if (datas[i] != 0) { // 数值不为0的话
                canvas.drawText(String.valueOf((int) datas[i]), DimenUtil.dip2px(context, paddingLeft)
                                + i * preWidth + padding + center, rect.top
                                - DimenUtil.dip2px(context, 2),
                        titlePaint);
            }
        }
        drawTextXForMonth(canvas);
    }

    /**
     * 周块状图
     */
    private void drawRectWeeks(Canvas canvas) {
        int count = 7; // 每周天数
        // Here 20px are reserved instead of 10, and the left half of each block is left empty, so
        // every weekday bar is half a block wide.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 20) / count; // 每块宽
        int padding = preWidth / 2; // 两边保留空白
        float[] datas = parseDatas();
        //标题画笔
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        titlePaint.getFontMetrics();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        //块状图画笔
        Paint p0 = new Paint();
        p0.setAlpha(50);
        p0.setColor(getResources().getColor(R.color.DarkGray));
        p0.setStyle(Paint.Style.STROKE);
        p0.setAntiAlias(true);
        Paint p1 = new Paint();
        p1.setColor(0xff1078cf);
        drawTextXForWeeks(canvas); // 星期块状下坐标

        if (datas == null || datas.length != count) {
            return;
        }
        for (int i = 0; i < count; i++) { //i = 0~6
            // 画空白矩形
            canvas.drawRect(i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft - 1),
                    height - target / max * (height - paddingTop),
                    (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft),
                    height, p0);
            Rect rect = new Rect();
            rect.left = i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft);
            rect.right = (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft - 1);
            rect.bottom = height - DimenUtil.dip2px(context, 1);
            rect.top = (int) (height - (datas[i] / max * (height - paddingTop)));
            if (rect.top < 0) {
                rect.top = paddingTop - DimenUtil.dip2px(context, 2);
            }
            if (datas[i] >= target) {
                p1.setColor(0xffff0000);
            } else {
                p1.setColor(0xff1078cf);
            }
            canvas.drawRect(rect, p1);
            if (datas[i] != 0) { // 数值不为0的话
                // i * preWidth + padding + padding / 2 is the middle of the bar, which runs from i
                // * preWidth + padding to (i + 1) * preWidth.
                canvas.drawText(String.valueOf((int) datas[i]), DimenUtil.dip2px(context, paddingLeft)
                                + i * preWidth + padding + padding / 2, rect.top
                                - DimenUtil.dip2px(context, 2),
                        titlePaint);
            }
        }
    }

    /**
     * 季度块状图
     */
    private void drawRectSeason(Canvas canvas) {
        int count = 3; // 每季度为几个月
        int months = 5; // 横轴分为5格
        // The axis is divided into five blocks although only three bars are drawn, so the bars
        // fill the left three fifths and leave room on the right.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 20) / months; // 每块宽
        int padding = preWidth / 2; // 两边保留空白

        //标题画笔
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        titlePaint.getFontMetrics();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        //块状图画笔
        Paint p0 = new Paint();
        p0.setAlpha(50);
        p0.setColor(getResources().getColor(R.color.DarkGray));
        p0.setStyle(Paint.Style.STROKE);
        p0.setAntiAlias(true);
        Paint p1 = new Paint();
        p1.setColor(0xff1078cf);
        float[] datas = parseDatas();
        drawTextXForSeason(canvas); // 季度块状下坐标

        if (datas == null || datas.length != count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // 画空白矩形
            canvas.drawRect(i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft - 1),
                    height - target / max * (height - paddingTop),
                    (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft),
                    height, p0);
            Rect rect = new Rect();
            // Uses the same left edge as the outline drawn just above, shifted 1dp right.
            rect.left = i * preWidth + padding + DimenUtil.dip2px(context, paddingLeft - 0);
            rect.right = (i + 1) * preWidth + DimenUtil.dip2px(context, paddingLeft - 1);
            rect.bottom = height - DimenUtil.dip2px(context, 1);
            rect.top = (int) (height - (datas[i] / max * (height - paddingTop)));
            if (rect.top < 0) {
                rect.top = paddingTop - DimenUtil.dip(context, 2);
            }
            if (datas[i] >= target) {
                p1.setColor(0xffff0000);
            } else {
                p1.setColor(0xff1078cf);
            }
            canvas.drawRect(rect, p1);
            if (datas[i] != 0) { // 数值不为0的话
                canvas.drawText(String.valueOf((int) datas[i]), DimenUtil.dip2px(context, paddingLeft)
                                + i * preWidth + padding + padding / 2, rect.top
                                - DimenUtil.dip2px(context, 2),
                        titlePaint);
            }
        }
    }

    /**
     * 画Y 轴刻度 及单位
     *
     * @param canvas
     */
    private void drawTextY(Canvas canvas) {
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        FontMetrics fmTitle = titlePaint.getFontMetrics();// 闭区间距离
        // Adding the descent to the tick y lowers the baseline so each number sits roughly level
        // with its grid line.
        int textDescent = (int) fmTitle.descent;
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        // Five labels at 0, max / 4, …, 4 * (max / 4). The label value and the step both use
        // integer division by 4, matching the quarter lines in drawline. With max 100 they read 0,
        // 25, 50, 75, 100.
        for (int i = 0; i < 5; i++) {
            // Right-aligned at 25dp so the numbers end just left of the Y axis at 30dp.
            canvas.drawText(max / 4 * i + "", DimenUtil.dip2px(context, 25), // x
                    height - (height - paddingTop) / 4 * i + textDescent, // y 刻度线位置加上 descent
                    titlePaint);
        }
        // 画y轴单位
        canvas.drawText("(" + unit_Y + ")", DimenUtil.dip2px(context, 25),
                DimenUtil.dip2px(context, 10), titlePaint);
    }

    /**
     * X轴刻度 1-24小时
     */
    private void drawTextXForDays(Canvas canvas) {
        int paddingDp = 5; // 边间距
        int count = 24; // 每日小时数
        int padding = DimenUtil.dip2px(context, paddingDp); // 两边保留空白 padding
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 10) / count; // 每块宽 ,约每块宽度
        int center = (preWidth - padding) / 2; // 块中心
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 8));
        FontMetrics fmTitle = titlePaint.getFontMetrics();// 填充区域
        // The top metric is negative, so height - textTop puts the baseline that far below the
        // axis and the text hangs just beneath it.
        int textTop = (int) fmTitle.top;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // 字体的中心位置
        for (int i = 0; i < 24; i++) {
            // Labels 1 to 24 are placed with the same preWidth, padding and center as the bars in
            // drawRectDays.
            canvas.drawText(i * 1 + 1 + "", DimenUtil.dip2px(context, paddingLeft) + i * preWidth
                    + padding + center, height - textTop, titlePaint);
        }
        // The unit label sits past the last block, pushed right by twice the font's bottom metric
        // plus this 5px.
        int padd = 5;
        // 画x轴单位
        canvas.drawText("(时)", DimenUtil.dip2px(context, paddingLeft) + count * preWidth
                + padding + fmTitle.bottom * 2 + padd, height - textTop, titlePaint);
    }

    /**
     * X轴 年块状刻度 1—12月
     */
    private void drawTextXForYears(Canvas canvas) {
        int paddingDp = 5; // 边间距
        int count = 12; // 每年月 数量
        int padding = DimenUtil.dip2px(context, paddingDp); // 两边保留空白 padding
        // Same reduced block width as drawRectYears; without the matching - 2 the labels would
        // drift right of the bars.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 10) / count - 2; // 每块宽 ,约每块宽度
        int center = (preWidth - padding) / 2; // 块中心
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        FontMetrics fmTitle = titlePaint.getFontMetrics();// 填充区域
        int textTop = (int) fmTitle.top;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // 字体的中心位置
        for (int i = 0; i < count; i++) {
            canvas.drawText(i * 1 + 1 + "", DimenUtil.dip2px(context, paddingLeft) + i * preWidth
                    + padding + center, height - textTop, titlePaint);
        }
        int padd = 8;
        // 画x轴单位
        canvas.drawText("(月份)", DimenUtil.dip2px(context, paddingLeft) + count * preWidth
                + padding + padd, height - textTop, titlePaint);
    }

    /**
     * X轴刻度  1-31 日
     */
    private void drawTextXForMonth(Canvas canvas) {
        int paddingDp = 5; // 边间距
        // Recomputed from date, so it follows the same year-month as the bars.
        int count = CalendarUtil.getInstance().getCalDayByYearAndMonth(date.substring(0, 7)); // 每月天数
        int padding = DimenUtil.dip2px(context, paddingDp); // 两边保留空白 padding
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 10) / count; // 每块宽 ,约每块宽度
        int center = (preWidth - padding) / 2; // 块中心
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 8));
        FontMetrics fmTitle = titlePaint.getFontMetrics();// 填充区域
        int textTop = (int) fmTitle.top;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // 字体的中心位置
        for (int i = 0; i < count; i++) {
            canvas.drawText(i * 1 + 1 + "", DimenUtil.dip2px(context, paddingLeft) + i * preWidth
                    + padding + center, height - textTop, titlePaint);
        }
        // 画x轴单位
        canvas.drawText("(日)", DimenUtil.dip2px(context, paddingLeft) + count * preWidth
                + padding + fmTitle.bottom * 2, height - textTop, titlePaint);
    }

    /**
     * X轴刻度  1-7 周
     */
    private void drawTextXForWeeks(Canvas canvas) {
        int count = 7; //周天数
        // Must use the same 20px reserve and half-block padding as drawRectWeeks so the labels
        // centre on the bars.
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 20) / count; // 每块宽
        int padding = preWidth / 2; // 两边保留空白
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        FontMetrics fmTitle = titlePaint.getFontMetrics();// 闭区间距离
        int textTop = (int) fmTitle.top;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // 字体的中心位置
        for (int i = 0; i < count; i++) {
            // Slot i holds weekday position i + 1 from parseDatas, hence the labels 1 to 7.
            canvas.drawText(i * 1 + 1 + "", DimenUtil.dip2px(context, paddingLeft) + i * preWidth
                    + padding + padding / 2, height - textTop, titlePaint);
        }
        //画x轴单位
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        canvas.drawText("(星期)", DimenUtil.dip2px(context, paddingLeft) + count * preWidth
                + padding / 2, height - textTop, titlePaint);
    }

    /**
     * X轴刻度  1-3月
     */
    private void drawTextXForSeason(Canvas canvas) {
        int count = 3; // 季度每个季度 3个月
        int columnCount = 5; // 横轴分格数
        int preWidth = (width - DimenUtil.dip2px(context, paddingLeft) * 2 - 20) / columnCount; // 每块宽
        int padding = preWidth / 2; // 两边保留空白
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        FontMetrics fmTitle = titlePaint.getFontMetrics();// 闭区间距离
        int textTop = (int) fmTitle.top;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // 字体的中心位置
        for (int i = 0; i < count; i++) {
            // Month numbers of the chosen quarter: seasonCount 2 yields 4, 5, 6.
            canvas.drawText(i + 1 + (seasonCount - 1) * 3 + "", DimenUtil.dip2px(context, paddingLeft) + i * preWidth
                    + padding + padding / 2, height - textTop, titlePaint);
        }
        //画x轴单位
        titlePaint.setTextSize(DimenUtil.dip2px(context, 10));
        // The unit label goes after three blocks, not five, so it follows the last bar.
        canvas.drawText("(月份)", DimenUtil.dip2px(context, paddingLeft) + count * preWidth
                + padding / 2, height - textTop, titlePaint);
    }

    /**
     * 中部画横线内部刻度类
     */
    public void drawline(Canvas canvas) {

        Paint p0 = new Paint();
        p0.setColor(Color.DKGRAY);
        Paint p1 = new Paint();
        p1.setColor(Color.LTGRAY);
        // Integer quarter of the plot height, the same step drawTextY uses, so each line meets its
        // Y label. The fourth line lands near paddingTop, the max level.
        int hHeight = (height - paddingTop) / 4;
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(DimenUtil.dip2px(context, paddingLeft),
                    height - (i + 1) * hHeight,
                    width - DimenUtil.dip2px(context, paddingLeft),
                    height - (i + 1) * hHeight, p1);
        }
    }


    /**
     * 中部画目标 标志线
     */
    public void drawStrokeline(Canvas canvas) {
        // A zero target draws nothing. setStyle turns targets below 1 into zero, but setTarget
        // does not.
        if (target != 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            // Dashes and gaps of 5dp each, starting at a phase of 1.
            PathEffect effects = new DashPathEffect(new float[]{DimenUtil.dip2px(getContext(), 5),
                    DimenUtil.dip2px(getContext(), 5),
                    DimenUtil.dip2px(getContext(), 5),
                    DimenUtil.dip2px(getContext(), 5)}, 1);
            paint.setPathEffect(effects);
            // 设置线描边的样式
            Path path = new Path();

            // 目标值对应的纵坐标
            int preHeight = (int) (height -
                    (height - paddingTop) * (target / (max * 1.0)));

            // Inset 31dp from each side so the line starts just inside the Y axis.
            path.moveTo(DimenUtil.dip2px(getContext(), paddingLeft + 1),
                    preHeight);
            path.lineTo(width -
                    DimenUtil.dip2px(context, paddingLeft + 1), preHeight);
            canvas.drawPath(path, paint);
        }

    }


}
