/*
 * Shows route type choices as radio rows in a RecyclerView and tracks one selected option. On
 * bind, the first row's option becomes the selection when none is set yet, and each row is checked
 * only if it holds the selected option. Clicking a row unchecks the radio buttons of every holder
 * bound so far, checks its own and stores its option, which callers read through
 * getSelectedOption.
 */
package com.jaltatia.ecobici.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.model.RouteTypeDialogOption;

import java.util.ArrayList;

public class RouteTypeDialogAdapter extends RecyclerView.Adapter<RouteTypeDialogAdapter.ViewHolder> {

    private ArrayList<RouteTypeDialogOption> routeTypeDialogOptions;
    private RouteTypeDialogOption selectedOption;
    /**
     * Every holder passed to onBindViewHolder is appended here, including repeat binds of a
     * recycled holder, and the click handler walks this list to uncheck all rows.
     */
    private ArrayList<ViewHolder> viewHolders = new ArrayList<>();



    public RouteTypeDialogAdapter(ArrayList<RouteTypeDialogOption> routeTypeDialogOptions) {
        setRouteTypeDialogOptions(routeTypeDialogOptions);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_route_type_option, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RouteTypeDialogAdapter.ViewHolder holder, final int position) {
        getViewHolders().add(holder);

        // A null or empty list binds nothing, as does a null option, so the row keeps whatever
        // text and check state it had.
        if(getRouteTypeDialogOptions()==null || getRouteTypeDialogOptions().size()<=0){return;}
        final RouteTypeDialogOption option = getRouteTypeDialogOptions().get(position);
        if(option==null){return;}
        // The first option is selected until a click picks another. Every bind checks the row
        // only if it holds the selected option.
        setFirstOptionChecked(position, holder, option);
        setUpHolder(holder, option);
    }


    private void setFirstOptionChecked(int position, ViewHolder holder, final RouteTypeDialogOption option) {
        if (position == 0 && getSelectedOption() == null) {
            setSelectedOption(option);
        }
        // Compared by reference, so the selection must be the very object held in the list, not
        // merely an equal one.
        holder.radioButton.setChecked(option == getSelectedOption());
    }

    private void setUpHolder(final ViewHolder holder , final RouteTypeDialogOption option) {
        holder.optionText.setText(option.getOptionValue());
        // The listener is replaced on each bind so it captures the option at this holder's current
        // position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanUpRadioButtons();
                holder.radioButton.setChecked(true);
                setSelectedOption(option);
            }
        });
    }

    private void cleanUpRadioButtons() {
        if(getViewHolders()!=null && getViewHolders().size()>0){
            for(ViewHolder viewHolder:getViewHolders()){
                viewHolder.radioButton.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getRouteTypeDialogOptions().size();
    }

    public ArrayList<RouteTypeDialogOption> getRouteTypeDialogOptions() {
        return routeTypeDialogOptions;
    }

    public void setRouteTypeDialogOptions(ArrayList<RouteTypeDialogOption> routeTypeDialogOptions) {
        this.routeTypeDialogOptions = routeTypeDialogOptions;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView optionText;
        private View rootView;
        public ViewHolder(View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.txt_dialog_route_type_option_val);
            radioButton = itemView.findViewById(R.id.radio_dialog_route_type_option);
            rootView = itemView;
        }
    }

    public RouteTypeDialogOption getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(RouteTypeDialogOption selectedOption) {
        this.selectedOption = selectedOption;
    }

    public ArrayList<ViewHolder> getViewHolders() {
        return viewHolders;
    }
}
