/*
 * Draws a book title in at most two lines, ending the second line with "..." when the rest of the
 * title does not fit. The constructor reads the colour and size from attributes, and initResource
 * builds the paint and line metrics. setText stores the trimmed text and schedules a redraw.
 * onDraw splits the text with getLinesData, resizes the layout height to the number of lines and
 * draws each line. If the split throws, drawTextByException draws a simpler two-line split that
 * uses only the width.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架上用来显示书名的自定义控件
 */
public class BookShelfTextViews extends View {

    /**
     * Appended to the second line when the text left over does not leave enough free width for
     * this suffix.
     */
    private final static String END_STR="...";
    /**
     * Only the measured height uses this. getLinesData never produces more than two lines.
     */
    private final static int MAX_LINES=2;
    private final static int MAX_ONE_LIEN_SIZE=6;
    private final static String TAG=BookShelfTextViews.class.getSimpleName();

    private float txtSize;
    private int txtColor;

    private Paint tvPaint;

    private String drawTxt="";
    /**
     * Step between baselines: line i (counting from 0) is drawn at y = tvHeight * (i + 1), so the
     * first baseline sits one text height below the top.
     */
    private float tvHeight;
    /**
     * Full box for one line (bottom minus top). The view height uses it: two boxes when measured,
     * and the number of lines times this when drawn.
     */
    private float canvasHeight;
    //结束符的宽度值
    private float endStrWidth=0;
    /**
     * Cached on the first draw so the same LayoutParams object is reused each time the height is
     * rewritten.
     */
    ViewGroup.LayoutParams params =null;
    public BookShelfTextViews(Context context) {
        this(context,null);
    }

    public BookShelfTextViews(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BookShelfTextViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BookShelfTextViews,
                defStyleAttr,0);

        // Styleable index 0 is the text colour and index 1 the text size in pixels. Without them
        // the colour falls back to #545454 and the size to 28 px.
        txtColor=a.getColor(0,Color.parseColor("#545454"));

        txtSize=a.getDimensionPixelSize(1,28);

        a.recycle();
        initResource();

    }


    //初始化资源
    private void initResource(){
        tvPaint =new Paint();
        tvPaint.setAntiAlias(true);
        tvPaint.setTextSize(txtSize);
        tvPaint.setStyle(Paint.Style.FILL);
        tvPaint.setColor(txtColor);
        //这里是调节相邻两行文字之间的间距
        Paint.FontMetrics fontMetrics = tvPaint.getFontMetrics();
        tvHeight = fontMetrics.descent - fontMetrics.ascent;
        canvasHeight=fontMetrics.bottom-fontMetrics.top;
        // Measured once here, so the ellipsis width stays tied to the text size read in the
        // constructor.
        endStrWidth=tvPaint.measureText(END_STR,0,END_STR.length());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //高度值为两行文字的总长度
        int maxH= (int) (canvasHeight*(float) MAX_LINES);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        //未指定确切大小时，宽度最大为100
        int width=widthSize;
        int height=heightSize;
        if(widthMode !=MeasureSpec.EXACTLY){
            if(widthMode==MeasureSpec.AT_MOST){
                width=Math.min(100,widthSize);
            }else{
                width=100;
            }
        }
        // Height defaults to two full line boxes. With canvasHeight 37 and an AT_MOST limit of 60
        // the result is 60, while UNSPECIFIED gives 74.
        if(heightMode !=MeasureSpec.EXACTLY){
            if(heightMode==MeasureSpec.AT_MOST){
                height=Math.min(maxH,heightSize);
            }else{
                height=maxH;
            }
        }

        setMeasuredDimension(width,height);

    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(StringUtil.isEmpty(drawTxt)){
            return;
        }
        // Lines are broken against canvas.getWidth(), and every line is drawn starting at x = 0.
        float vWidth=canvas.getWidth();
        try {
            List<String> lineDatas=getLinesData(drawTxt,vWidth);
            if(params==null){
                params = getLayoutParams();
            }
            // Setting the height to the line count times canvasHeight shrinks the view to one line
            // box for short titles. setLayoutParams asks for a new layout pass.
            params.height= (int) (canvasHeight*lineDatas.size());
            setLayoutParams(params);
            drawTextByLinesData(canvas,vWidth,lineDatas);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from line splitting lands here. The text is then redrawn with plain
            // width breaks, without the punctuation and ellipsis rules.
            drawTextByException(canvas,vWidth);
        }

    }

    private void drawTextByException(Canvas canvas, float width) {
        // breakText counts how many leading characters fit in the width. The first line is that
        // prefix. If text remains, the second line is the part of the remainder that fits, with no
        // ellipsis.
        int pIndex = tvPaint.breakText(drawTxt, 0, drawTxt.length(), true,width, null);
        String tempStr = drawTxt.substring(0, pIndex);

        canvas.drawText(tempStr, 0, tvHeight,tvPaint);

        if (drawTxt.length() > tempStr.length()) {
            if(params==null){
                params = getLayoutParams();
            }
            params.height= (int) (canvasHeight*2);
            setLayoutParams(params);
            String tempStr2 = drawTxt.substring(tempStr.length());

            int pIndex2 = tvPaint.breakText(tempStr2, 0, tempStr2.length(), true,width, null);
            canvas.drawText(tempStr2.substring(0, pIndex2), 0, tvHeight * 2, tvPaint);
        }
    }

    private void drawTextByLinesData(Canvas canvas, float vWidth,List<String> lineDatas) {
        for(int i=0;i<lineDatas.size();i++){
            canvas.drawText(lineDatas.get(i), 0, tvHeight * (i+1), tvPaint);
        }
    }


    private float getFontPadding(float width,String str){
        str=checkTxtAppend(str);
        float strWidth=tvPaint.measureText(str);
        return (width-strWidth)/5;
    }

    private String checkTxtAppend(String str){
        String resultStr=str;
        int len=str.length();
        if(len<=MAX_ONE_LIEN_SIZE){
            StringBuilder stringBuilder=new StringBuilder(str);
            int n=MAX_ONE_LIEN_SIZE-str.length();
            String appendStr=String.valueOf(str.charAt(0));
            for (int i = 0; i <n ; i++) {
                stringBuilder.append(appendStr);
            }
            resultStr=stringBuilder.toString();
        }
        return resultStr;
    }

    private List<String> getLinesData(String dataStr,float drawWidth){
        List<String> lineItems=new ArrayList<>();
        //第一次测量
        int measureSize=tvPaint.breakText(dataStr,0,dataStr.length(),true,drawWidth,null);
        //获取第一行的数据
        String firstLineTxt=dataStr.substring(0,measureSize);
        String lastLineTxt="";
        // A first line that has no ASCII letter or digit and ends in punctuation loses its last
        // two characters. If the shortened line still ends in punctuation, the line is kept whole
        // instead.
        if(!checkStrHasLetterOrDigit(firstLineTxt)&& checkStrEndWithPoint(firstLineTxt)){
            firstLineTxt=getEndWithNoPointStr(firstLineTxt);
        }
        //判断是否需要换行
        if(dataStr.length()>firstLineTxt.length()){
            // checkStr is the first line plus the next character. If that character is punctuation
            // and neither of the first line's last two characters is, the last character moves
            // down to the second line. A comma therefore carries one character with it instead of
            // starting the line alone.
            String checkStr=dataStr.substring(0,firstLineTxt.length()+1);
            if(checkStrEndWithPoint(checkStr) && !checkStrEndWithPoint(firstLineTxt) && !checkStrEndWithPoint(firstLineTxt.substring(0,firstLineTxt.length()-1))){
                firstLineTxt=firstLineTxt.substring(0,firstLineTxt.length()-1);
            }

            //需要换行
            lastLineTxt =dataStr.substring(firstLineTxt.length()).trim();
            //判断最后一行的文字是否需要加上...符号
            float lastLineWidth=tvPaint.measureText(lastLineTxt,0,lastLineTxt.length());
            //检查这行中的字符是否有(a-z A-Z 0-9)
            checkStrHasLetterOrDigit(lastLineTxt);
            if((drawWidth-lastLineWidth)<endStrWidth){
                float needDrawWidth=drawWidth-endStrWidth;
                String newLineTxt=lastLineTxt.substring(0,tvPaint.breakText(lastLineTxt,0,lastLineTxt.length(),true,needDrawWidth,null));
                //添加结束符的位数
                lastLineTxt=newLineTxt+END_STR;
            }

        }
        // The first line is always added, even when it is empty. The second is added only when
        // text was carried over.
        lineItems.add(firstLineTxt);
        if(!StringUtil.isEmpty(lastLineTxt)) {
            lineItems.add(lastLineTxt);
        }
        return lineItems;
    }

    private  String getEndWithNoPointStr(String text){
        // Drops the last two characters, so the text must have at least two.
        String newStr=text.substring(0,text.length()-2);
        if(!checkStrEndWithPoint(newStr)){
            return newStr;
        }
        return text;
    }

    private boolean checkStrEndWithPoint(String text){
        // True when the last character is a comma, period, question mark or exclamation mark, in
        // either ASCII or full-width form.
        return text.matches(".*[,，.。?？!！]$");
    }

    //检查字符串中包含的英文字母数值
    private boolean checkStrHasLetterOrDigit(String str){
        return  str.matches(".*[a-zA-Z0-9]+.*");
    }


    public void setText(String txt){
        // The text is trimmed before it is stored, so a null argument throws. postInvalidate
        // allows this to be called from outside the UI thread.
        drawTxt=txt.trim();
        postInvalidate();
    }


}
