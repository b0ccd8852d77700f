/*
 * Holds the dialog path the user has walked so far: a stack of Question objects from
 * Session.startDialogs, shown as expandable groups whose children are each question's elements.
 * setSelectedStore must be called before startWithFirstQuestion, which finds the store's start
 * element and pushes its first question. addNexQuestion pushes a follow-up question by id, and
 * removeAllQuestionsAboveIndex cuts the stack back to an earlier question. Every change calls
 * notifyDataSetChanged so the list redraws.
 */
package de.obnebex.adapter.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import de.obnebex.json.Question;
import de.obnebex.json.StartElementObject;
import de.obnebex.json.Store;
import de.obnebex.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stack of questions asked so far as groups, each with its elements as children.
 */
public class ServicesAdapter extends BaseExpandableListAdapter {
    private Context context;
    private Store selectedStore;
    /**
     * Index 0 holds the first question, and later entries follow in the order they were asked;
     * group positions are these indexes.
     */
    private List<Question> questionsStack = new ArrayList<Question>();

    public ServicesAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    public List<Question> getQuestionsStack() {
        return questionsStack;
    }

    /**
     * Pushes the first question of the selected store's start element.
     */
    public void startWithFirstQuestion() {
        for (StartElementObject startElement : Session.startDialogs.getStartDialogs().getStartElementObjects()) {
            // intValue compares the numbers rather than the Integer objects. Only the first
            // matching start element is used, and a store with no start element pushes nothing.
            if (startElement.getStoreId().intValue() == selectedStore.getId().intValue()) {
                addNexQuestion(startElement.getQuestion());
                return;
            }
        }
    }

    public void addNexQuestion(Integer questionId) {
        // Every question with the given id is pushed, so a duplicate id would appear twice on the
        // stack. An unknown id pushes nothing but still notifies the list.
        for (Question question : Session.startDialogs.getQuestions()) {
            if (question.getId().intValue() == questionId.intValue()) {
                questionsStack.add(question);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the questions at positions 0 to index.
     */
    public void removeAllQuestionsAboveIndex(int index) {
        // Example: with 4 questions and index 1, subList(2, 4) is cleared and positions 0 and 1
        // remain. Index -1 empties the stack, and an index at or past the size makes subList
        // throw.
        questionsStack.subList(index + 1, questionsStack.size()).clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return questionsStack.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return questionsStack.get(groupPosition).getElements().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questionsStack.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return questionsStack.get(groupPosition).getElements().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are positions, and positions shift when the stack is cut, so the ids are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(questionsStack.get(groupPosition).getText());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(questionsStack.get(groupPosition).getElements().get(childPosition).getText());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
