/*
 * Shows one row per question with a checkbox and records which positions the user has ticked. Taps
 * on a row flip a flag in selectedArray. getView reads that flag back so recycled rows show the
 * right state, and getSelectedType joins the types of the ticked questions. Selections are keyed
 * by position, so if dataList were reordered or changed after ticking, the flags would point at
 * other questions.
 */
package com.quaderia.kinth.checkin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.QuestionBean;
import com.quaderia.kinth.checkin.util.LogUtils;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    private String TAG = getClass().getSimpleName();
    private Context context;
    private List<QuestionBean.Question> dataList;
    private SparseBooleanArray selectedArray;


    /**
     * dataList must not be null, since both toString and size are called on it here.
     */
    public QuestionAdapter(Context context, List<QuestionBean.Question> dataList) {
        this.context = context;
        this.dataList = dataList;
        LogUtils.e("questions", dataList.toString());
        // The size is only a capacity hint; the array starts with no entries, and every position
        // reads as false.
        selectedArray = new SparseBooleanArray(dataList.size());
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder finalViewHolder;
        // Reuses a recycled row and its cached holder, so findViewById runs only when a new row is
        // inflated.
        if (convertView == null) {
            finalViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question, null);
            finalViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.item_question_layout);
            finalViewHolder.textQuestion = (TextView) convertView.findViewById(R.id.item_question_text_question);
            finalViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_question_checkbox);
            convertView.setTag(finalViewHolder);
        } else {
            finalViewHolder = (MyViewHolder) convertView.getTag();
        }

        finalViewHolder.textQuestion.setText(dataList.get(position).getDescription());
        // A recycled row still shows the previous row's check state, so the state is always reset
        // from selectedArray, with unset positions defaulting to false.
        finalViewHolder.checkBox.setChecked(selectedArray.get(position, false));


        // The listener is replaced on every bind, so the captured position always matches the row
        // now shown.
        finalViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unset position reads as false, so the first tap stores true and a second tap
                // stores false.
                selectedArray.put(position, !selectedArray.get(position));
                finalViewHolder.checkBox.setChecked(selectedArray.get(position, false));


            }
        });

        return convertView;
    }


    /**
     * Hands out the live array, so changes made by a caller also change what the rows display.
     */
    public SparseBooleanArray getSelectedArray() {
        return selectedArray;
    }

    /**
     * Returns null when nothing is ticked; otherwise it returns the types in list order. For
     * example, types A, B and C with positions 0 and 2 ticked give "A,C".
     */
    public String getSelectedType() {
        StringBuilder stringBuilder = new StringBuilder();
        LogUtils.e(TAG, selectedArray.toString());
        LogUtils.e(TAG,dataList.toString());

        for (int i = 0; i < dataList.size(); i++) {
            if (selectedArray.get(i, false)) {

                QuestionBean.Question question = dataList.get(i);
                stringBuilder.append(question.getType() + ",");

            }
        }
        String types = stringBuilder.toString();
        LogUtils.e(TAG,types);

        // Each type is appended with a trailing comma, so the last character is cut off.
        return TextUtils.isEmpty(types)?null:types.substring(0, types.length() - 1);
    }




    /**
     * Cached in the row's tag so that recycled rows skip the view lookups.
     */
    public static class MyViewHolder {
        LinearLayout layout;
        TextView textQuestion;
        CheckBox checkBox;
    }

}
