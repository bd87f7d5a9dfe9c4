/*
 * Draws a fixed-width block of wrapped text, optionally with a stroked zigzag under each line. The
 * constructor sets up the paint and paddings, then setText splits the text into lines with
 * spiltToList and works out the view height, which onMeasure reports. onDraw paints each stored
 * line and stretches nearly full lines out to the right padding. The line list, line_height and
 * base_line are shared by setText and onDraw, so the paint must exist before any text is split.
 */
package com.pelverix.widget;

import app.content.UrlHashUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.util.ZigzagPathUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePreTextView extends View{
    private final String TAG="SharePreTextView";
    private Paint paint;  //画笔
    private int line_height;  //行高
    private int base_line; //基线所占用的高度
    private int mAllChildViewHeight=0;  //子view总共占了多少像素
    private List<String> textList=new ArrayList<String>();   //记录每一行的文本内容
    int paddingTop=0,paddingLeft=0,paddingRight=0,paddingBottom=0;
    /**
     * Full view width in pixels; line breaking and justification both subtract the left and right
     * padding from it.
     */
    final int canvasMaxWidth;
    int bgColor=0 ,textcolor=0;
    /**
     * Underlines are drawn unless this is -1; the default 0 does not turn them off.
     */
    private int lineColor=0;
    private Paint linePaint = null;
    final String text;
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
    public void setBgColor(int bgColor,int fontColor){
        this.bgColor=bgColor;
        paint.setColor(fontColor);
        invalidate();
    }
    public void setPaddingBySelf(int paddingLeft, int paddingTop,int paddingRight,int paddingBottom){
        this.paddingTop=paddingTop;
        this.paddingLeft=paddingLeft;
        this.paddingRight=paddingRight;
        this.paddingBottom=paddingBottom;
        // Re-splits the constructor text, so a string passed to a later setText is replaced; the
        // new paddings change both the wrap width and the stored height.
        setText(text);
    }
    public SharePreTextView(Context context,int canvasMaxWidth,String text,int bgColor,int textColor) {
        super(context);
        // Fields are set before init because the paint takes textcolor from them, and init must
        // run before setText because splitting measures with that paint and uses the paddings.
        this.canvasMaxWidth =canvasMaxWidth;
        this.bgColor =bgColor;
        this.text=text;
        this.textcolor = textColor;
        //初始化画笔、画笔大小
        init(context);
        //初始化文本，如果一行显示不下，则进行分割文本
        setText(text);
    }
    /**
     * 初始化画笔
     */
    private void init(Context context){
        int textSize= ScreenUtil.dip2px(context,16);
        this.paddingTop=ScreenUtil.dip2px(context,20);
        this.paddingLeft=ScreenUtil.dip2px(context,15);
        this.paddingRight=ScreenUtil.dip2px(context,15);
        this.paddingBottom=paddingTop;
        paint=new Paint();
        paint.setAntiAlias(true);//消除锯齿
        paint.setColor(textcolor); //设置字体颜色
        paint.setStyle(Paint.Style.FILL);//设置样式
        paint.setStrokeWidth(1); //设置笔触宽度
        paint.setTextSize(textSize);//设置文本大小
        paint.setTextAlign(Paint.Align.LEFT); //设置文本排列方式
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // base_line is the distance from the top of a line to its baseline, roughly the ascent
        // rounded up.
        base_line = Math.round(Math.abs(fontMetrics.ascent)+0.5f); //计算出基线所占用的高度
        // Line pitch is the font height plus 20 extra pixels; e.g. ascent 30, descent 8 and
        // leading 0 give round(38.5) + 20 = 59.
        line_height = Math.round(Math.abs(fontMetrics.ascent)+Math.abs(fontMetrics.descent)+Math.abs(fontMetrics.leading)+0.5f)+20; //计算出行高
    }
    public  Paint getPaint(){
        return paint;
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs are ignored: the width is always canvasMaxWidth and the height is the
        // value setText computed.
        widthMeasureSpec= MeasureSpec.makeMeasureSpec(canvasMaxWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec=MeasureSpec.makeMeasureSpec(mAllChildViewHeight,MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }
    Path linePath=null;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.e(TAG,"onDraw(),canvas.width="+canvas.getWidth()+",canvas.height="+canvas.getHeight()+",mAllChildViewHeight="+mAllChildViewHeight);
        if(textList.size()==0){
            return;
        }
        canvas.drawColor(bgColor);
        // y starts at the first baseline, which is the top padding plus the ascent.
        int y=base_line+paddingTop;
        float startX =paddingLeft;
        int maxWidth= canvasMaxWidth -paddingLeft-paddingRight;
        // The stroke paint is made once, on the first draw with underlines, and then reused; only
        // its colour is refreshed on each draw.
        if(lineColor !=-1){
            if(linePath==null){
                linePath=new  Path();
                linePaint = new Paint();
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(6);
            }
            linePaint.setColor(lineColor);
        }
        //逐行进行绘制文本
        for (int i=0;i<textList.size();i++){
            String line=textList.get(i);
            // trim removes ASCII whitespace only, so a leading full-width indent stays in the
            // measured width.
            char[] textCharArray=line.trim().toCharArray();
            // 计算每行文本实际宽度
            float rawTextWidth = paint.measureText(textCharArray, 0, textCharArray.length);
            float textWidth = maxWidth - rawTextWidth;
            float extraWidth=0;
            // 判断剩余空间和文字宽度是否满足扩展文字
            if (textWidth <= (rawTextWidth / textCharArray.length) * 2) {
                float nextX = startX;
                float space = (maxWidth - (rawTextWidth - 0))
                        * 1.0f / (textCharArray.length - 1);
                // 开始扩展文字
                for (int c = 0; c < textCharArray.length;c++) {
                    float textStrWidth = paint.measureText(textCharArray, c, 1);
                    // 处理特殊符号占半排的问题
                    if (c == textCharArray.length - 1) {
                        float per = BookPageBuilder
                                .getPunctuationSpacing(textCharArray[textCharArray.length - 1]);
                        if (per > 0) {
                            nextX += textStrWidth * per;
                        }
                    }
                    canvas.drawText(textCharArray, c, 1, nextX, y, paint);
                    // 得到每个文字需要扩展的间距之后为每个字重新定位
                    nextX = nextX + space + textStrWidth;
                }
                // extraWidth lengthens the underline so it covers the spread-out glyphs.
                if(lineColor !=-1){
                    extraWidth=(line.length()-1)*(textWidth/textCharArray.length);
                }
            } else {
                // Lines with enough room keep their natural spacing and start at the left padding.
                canvas.drawText(line, startX, y, paint); //绘图
            }
            if(lineColor !=-1){
                // The zigzag runs 20 pixels below the baseline.
                int h =20;
                int smartLineY=y+h;
                int x1=(int)startX ;
                // A line that opens with two full-width spaces (the paragraph indent) has its
                // underline start after the indent and shortened by the same width, since trim
                // kept the indent in rawTextWidth.
                if(line.startsWith("　　")){
                    float spaceWidth=paint.measureText("　　");
                    x1+=spaceWidth;
                    rawTextWidth-=spaceWidth;
                }
                float x2=x1+rawTextWidth+extraWidth;
                // The same Path object is passed in for every line and drawn right after each
                // call.
                ZigzagPathUtil.createZigzagPath(linePath,   x1,  smartLineY,  x2,smartLineY,6f,30, 0);
                canvas.drawPath(linePath, linePaint);
            }
            y=y+line_height;//每次在y坐标的基础上增加一行

        }
    }

    /**
     * 将文本填充到textView，如果一整行放不下，则进行分割放到列表，每一个元素都是一行文字
     */
    public void setText(String message)	{
        // Clearing first means a shorter text leaves no old lines behind.
        textList.clear();
        List<String> text=spiltToList(message);
        // Once the list is filled, the height covers the first line's ascent, both paddings and
        // one line_height for each further line; e.g. base_line 30, paddings of 40 each,
        // line_height 59 and 3 lines give 30 + 80 + 118 = 228.
        if(text!=null&&text.size()>0){
            textList.addAll(text);
        }
        //计算出当前view的宽度和显示该段文本所需要的高度
        mAllChildViewHeight=base_line+paddingTop+paddingBottom+(textList.size()-1)*line_height;
        LogUtil.e(TAG,"setText(),mAllChildViewHeight="+mAllChildViewHeight+",textList.size()="+textList.size());
    }

    /**
     * Height from the last setText, available before layout happens.
     */
    public int getAllChildViewHeight() {
        return mAllChildViewHeight;
    }

    /**
     * 换行分割文本
     */
    private List<String> spiltToList(String text){
        // Paragraphs are separated by the marker ##p# and each is wrapped on its own, so every
        // paragraph starts a new line; an empty paragraph adds no line.
        String[] paraArray = text.split("##p#");
        int startPos;
        List<String> textStrList = new ArrayList<String>();
        for (String p : paraArray) {
            startPos = 0;
            int strLen = p.length();
            char[] textChars = p.toCharArray();
            float[] textWidth = new float[] { 1.0f };
            // The wrap width is the view width less the side paddings, the same maxWidth that
            // onDraw justifies to.
            float defaultTextWidth = canvasMaxWidth -paddingLeft-paddingRight;
            // breakText looks at no more than 100 characters at a time; near the end of the
            // paragraph the window shrinks to what is left.
            int composingSize = 100;
            //进行文本分割，分割的结果放到textStrList里
            for (; startPos < strLen; ) {
                if ((strLen - startPos) < 100) {
                    composingSize = strLen - startPos;
                }
                int byteLength = paint.breakText(
                        textChars, startPos, composingSize, defaultTextWidth,
                        textWidth);
                // A zero result, e.g. a glyph wider than the wrap width, ends this paragraph, and
                // the rest of it is not added.
                if (byteLength <= 0) {
                    break;
                }
                // fullLength keeps the fitted length so the shortening steps below can be undone
                // if they empty the line.
                int fullLength = byteLength;
                // 当下一行的第一个字为避头字时
                if ((startPos + byteLength) < p.length()) {
                    String nextLineFirstChar = p.substring(
                            (startPos + byteLength),
                            (startPos + byteLength) + 1);

                    if (nextLineFirstChar != null) {
                        // If the next line would open with one of these punctuation marks, the
                        // current line gives up its last character, which moves down with the
                        // mark. Example: 20 characters fit and character 20 is a comma, so this
                        // line keeps 19.
                        if (nextLineFirstChar.equals("，")
                                || nextLineFirstChar.equals("。")
                                || nextLineFirstChar.equals("；")
                                || nextLineFirstChar.equals("、")
                                || nextLineFirstChar.equals("！")
                                || nextLineFirstChar.equals("？")
                                || nextLineFirstChar.equals("”")
                                || nextLineFirstChar.equals(".") ||

                                nextLineFirstChar.equals(",")) {
                            byteLength = byteLength - 1;
                        }
                    }

                    // 当下一行的第一个字输入法字符。则当前行向下回退
                    if (nextLineFirstChar != null && nextLineFirstChar.toCharArray().length == 1
                            && UrlHashUtil.isNoBreakChar(nextLineFirstChar.toCharArray()[0])) {
                        // Walks back from the fitted break over up to 20 characters that
                        // isNoBreakChar accepts, shortening the line by one for each, so a run of
                        // them moves down whole.
                        int backCount = 0;
                        while (byteLength > 0 && backCount < 20) {
                            backCount++;
                            int startPosCheck = (startPos + fullLength) - backCount;
                            int endPosCheck = startPosCheck + 1;
                            String needCheckChar = p.substring(startPosCheck, endPosCheck);
                            if (needCheckChar.toCharArray().length == 1 && UrlHashUtil.isNoBreakChar(needCheckChar.toCharArray()[0])) {
                                byteLength = byteLength - 1;
                            }else{
                                break;
                            }
                        }
                    }
                }
                // 回退后没有剩余文字时，保留原始的分割长度
                if (byteLength <= 0) {
                    // Restoring the fitted length makes sure the loop still advances when the
                    // shortening would leave nothing.
                    byteLength = fullLength;
                }
                textStrList.add(new String(textChars, startPos, byteLength));
                // 结束长度
                startPos += byteLength;
                // Stops once the whole paragraph has been split into lines.
                if (startPos >= strLen) {
                    break;
                }
            }
        }
        return textStrList;
    }

}
