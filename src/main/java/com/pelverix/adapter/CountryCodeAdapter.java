/*
 * Lists the entries of the country_code_arrays string resource, grouped under letter headers. Each
 * entry's sort letter is the upper-cased initial that PinyinUtil gives for its first character;
 * the constructor records where each letter group starts in alphaIndexMap, and getView shows a
 * header only on the first row of a group. Callers read the name and dial code of a row by parsing
 * the raw entry string.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.PinyinUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryCodeAdapter extends BaseAdapter {

    private String[] countryCodes;
    private LayoutInflater inflater;
    /**
     * Maps a sort letter to the position of the first entry of its run; if the same letter shows
     * up again after another letter, put overwrites it with the later run's start.
     */
    private HashMap<String, Integer> alphaIndexMap = new HashMap<String, Integer>();

    public CountryCodeAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        countryCodes = context.getResources().getStringArray(R.array.country_code_arrays);
        // remember the first position of each sort letter
        for (int i=0;i<countryCodes.length;i++){
            String s = getSortLetter(countryCodes[i]);
            String preS = i-1>=0?getSortLetter(countryCodes[i-1]):"#";
            if(s.equals(preS)){
                continue;
            }
            alphaIndexMap.put(s,i);
        }
    }

    public String[] getCountryCodes(){
        if(countryCodes==null||countryCodes.length==0){
            return null;
        }
        return countryCodes;
    }

    public HashMap<String, Integer> getAlphaIndex(){
        if(alphaIndexMap==null||alphaIndexMap.size()<=0){
            return null;
        }
        return alphaIndexMap;
    }

    public String getCountryCode(int position){
        String rawItem=getRawItem(position);
        if(rawItem!=null){
            return extractDialCode(rawItem);
        }
        return null;
    }

    public String getCountryName(int position){
        String rawItem=getRawItem(position);
        if(rawItem!=null){
            return extractCountryName(rawItem);
        }
        return null;
    }

    @Override
    public int getCount() {
        return countryCodes.length;
    }

    public String getRawItem(int position){
        // An empty array yields null; otherwise the position is used as is, with no range check.
        return countryCodes.length>0?countryCodes[position]:null;
    }

    @Override
    public Object getItem(int i) {
        return getRawItem(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CountryViewHolder countryViewHolder = null;
        if (view == null) {
            countryViewHolder =new CountryViewHolder();
            view = inflater.inflate(R.layout.item_login_choose_country_list, null);
            countryViewHolder.alphaView = (TextView) view.findViewById(R.id.item_login_choose_country_list_alpha);
            countryViewHolder.countryView = (TextView) view.findViewById(R.id.item_login_choose_country_list_country);
            view.setTag(countryViewHolder);
        } else {
            countryViewHolder = (CountryViewHolder) view.getTag();
        }
        countryViewHolder.countryView.setText(countryCodes[i]);
        String s = getSortLetter(countryCodes[i]);
        // Same rule as the constructor: a header appears at the start of each run of equal sort
        // letters, and row 0 is compared with "#".
        String preS = i-1>=0?getSortLetter(countryCodes[i-1]):"#";
        if(s.equals(preS)){
            countryViewHolder.alphaView.setVisibility(View.GONE);
        } else {
            countryViewHolder.alphaView.setVisibility(View.VISIBLE);
            countryViewHolder.alphaView.setText(s);
        }
        return view;
    }

    private static class CountryViewHolder {
        TextView alphaView;
        TextView countryView;
    }

    private String extractCountryName(String rawString){
        if(rawString==null){
            return "";
        }
        int idx=rawString.indexOf("+");
        // Returns the text before the first "+", so "X+44" gives "X".
        return rawString.substring(0,idx);
    }

    private String extractDialCode(String rawString){
        // Takes the first run of one to four digits, so "X+1264" gives "1264", a longer run such
        // as "12345" is cut to "1234", and an entry with no digits gives "".
        Pattern pattern=Pattern.compile("([0-9]{1,4})");
        Matcher matcher=pattern.matcher(rawString);
        String out=null;
        if(matcher.find()){
            out=matcher.group();
        }
        return out==null?"":out;
    }

    public String getSortLetter(String str){
        if(str==null||str.trim().length()==0){
            return "#";
        }
        str=str.substring(0,1);
        String s= PinyinUtil.toPinyinInitials(str);
        return s.toUpperCase();
    }

}
