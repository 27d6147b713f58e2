/*
 * Shows the history categories in a grid and reports the tapped category to the host activity as
 * an event type id. onAttach requires the activity to implement OnArticleSelectedListener and
 * throws ClassCastException otherwise. onActivityCreated then fills the grid and sets the click
 * listener, which turns the grid position into an id through getEventType and passes it on.
 */
package com.telmelio.babycare.provider;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.telmelio.babycareplus.R;
import com.telmelio.util.Log;

/**
 * show the main categorys,which can be navigated to the history 
 */
public class HistoryCategoryFragment extends Fragment {

    private OnArticleSelectedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_category_list,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is looked up through the activity, which by this point holds the view inflated
        // in onCreateView.
        GridView gv = getActivity().findViewById(R.id.category);
        gv.setAdapter(new HistoryCategoryAdapter(getActivity()));
        gv.setOnItemClickListener(gridviewlistener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnArticleSelectedListener) activity;
        } catch (ClassCastException e) {
            // The rethrown exception carries only the activity's toString as its message.
            throw new ClassCastException(activity.toString());
        }
    }

    public interface OnArticleSelectedListener {
        void onArticleSelected(int position);
    }

    /**
     * set listener of the every items.
     */
    AdapterView.OnItemClickListener gridviewlistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // mListener is set in onAttach, so clicks rely on the fragment being attached.
            int eventtypeid = getEventType(position);
            Log.v(eventtypeid + "eventtypeidddddd");

            mListener.onArticleSelected(eventtypeid);

        }
    };

    // maps the grid position to the event type id
    private int getEventType(int spinner_position) {
        // Positions 0 and 2 to 14 map to fixed ids, for example position 0 to 12 and position 4 to
        // 1; position 1 and any other position give 0.
        int eventtypeid = 0;
        switch (spinner_position) {
            case 0:
                eventtypeid = 12;
                break;
            case 2:
                eventtypeid = 4;
                break;
            case 3:
                eventtypeid = 5;
                break;
            case 4:
                eventtypeid = 1;
                break;
            case 5:
                eventtypeid = 2;
                break;
            case 6:
                eventtypeid = 9;
                break;
            case 7:
                eventtypeid = 7;
                break;
            case 8:
                eventtypeid = 13;
                break;
            case 9:
                eventtypeid = 6;
                break;
            case 10:
                eventtypeid = 8;
                break;
            case 11:
                eventtypeid = 15;
                break;
            case 12:
                eventtypeid = 10;
                break;
            case 13:
                eventtypeid = 11;
                break;
            case 14:
                eventtypeid = 16;
                break;
            default:
                break;
        }
        return eventtypeid;
    }

}
