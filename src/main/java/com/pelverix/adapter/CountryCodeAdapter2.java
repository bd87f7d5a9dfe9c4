/*
 * Backs a list of country entries held as plain strings and shows each one as a single text row.
 * It can also parse, by position, the dial code and the text before the '+' out of an entry.
 * setCountries replaces the internal list and refreshes the view, and both getters read that same
 * list.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryCodeAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> countries;

    private static class CountryViewHolder {
        TextView label;
    }


    public CountryCodeAdapter2(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // countries is always null when the constructor runs, so this always creates the empty
        // list that setCountries later fills.
        if(countries == null){
            countries =new   ArrayList<String>();
        }
    }

    public String getCountryCode(int pos){
        String data =(String)getItem(pos);
        return data!= null?extractCode(data):null;
    }

    public String getCountryPrefix(int pos){
        String data =(String)getItem(pos);
        return data!= null?extractPrefix(data):null;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show. A null argument is ignored and triggers no refresh.
     */
    public void setCountries(List<String> countries) {
        if (countries != null) {
            this.countries.clear();
            for (String s : countries) {
                this.countries.add(s);
            }
            this.notifyDataSetChanged();
        }
    };


    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CountryViewHolder holder ;
        if(view == null){
            holder=new CountryViewHolder();
             view =inflater.inflate(R.layout.item_login_choose_country_list, null);
            holder.label= (TextView) view.findViewById(R.id.item_login_choose_country_list_country);
            view.setTag(holder);
        }else{
            holder= (CountryViewHolder) view.getTag();
        }
        holder.label.setText(countries.get(i));
        return view;
    }

    private String extractCode(String data) {
        String countryCode=null;
        // Takes the first run of one to four digits anywhere in the text: "Name +44" gives "44",
        // but "Name2 +44" gives "2". With no digit at all the result is "".
        Pattern regex = Pattern.compile("([0-9]{1,4})");
        Matcher matcher = regex.matcher(data);
        if(matcher.find()){
            countryCode= matcher.group();
        }
        return countryCode==null?"":countryCode;
    }

    private String extractPrefix(String data) {
        // Returns everything before the first '+': "Name +44" gives "Name " with its trailing
        // space. Text without a '+' makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        return data==null?"":data.substring(0,data.indexOf("+"));
    }

}
