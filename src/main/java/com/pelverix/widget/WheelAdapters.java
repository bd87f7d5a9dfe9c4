package com.pelverix.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adapters of the items of a WheelView.
 */
public class WheelAdapters {

    /**
     * Wheel items shown as texts; subclasses give the count, the texts and their look.
     */
    public abstract static class AbstractWheelTextAdapter {

        private final Context context;

        protected AbstractWheelTextAdapter(Context context) {
            this.context = context;
        }

        public abstract int getItemsCount();

        protected abstract CharSequence getItemText(int index);

        /**
         * Styles an item view after its text is set.
         */
        protected void configureTextView(TextView view) {
        }

        /**
         * @return the view of item index, reusing convertView when it is a TextView
         */
        public View getItem(int index, View convertView, ViewGroup parent) {
            // An index outside the items gives null rather than an exception.
            if (index < 0 || index >= getItemsCount()) {
                return null;
            }
            // A convertView that is not a TextView is not reused; a new TextView is made instead.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setIncludeFontPadding(false);
            view.setText(getItemText(index));
            // This runs last, so a subclass can override the gravity, font padding and text set
            // above.
            configureTextView(view);
            return view;
        }
    }
}
