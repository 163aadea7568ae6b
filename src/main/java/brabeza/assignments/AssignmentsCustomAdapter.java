/*
 * Binds a list of assignment records to rows inflated from the videos list row layout, each
 * showing a numbered title. Recycled rows keep a holder in their tag so the title view is looked
 * up once per row view. Each drawn row also starts a slide animation whose direction depends on
 * whether its position is above or below the previously drawn one.
 */
package brabeza.assignments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.co.msbv.www.brabeza.R;

import java.util.ArrayList;

public class AssignmentsCustomAdapter extends ArrayAdapter<AssignmentsModel> implements View.OnClickListener{

    private ArrayList<AssignmentsModel> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView tvVideoHeader;
    }

    public AssignmentsCustomAdapter(ArrayList<AssignmentsModel> data, Context context) {
        super(context, R.layout.videos_listviewrow, data);
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts at -1 so the first row drawn, position 0, counts as moving forward and slides up from
     * the bottom.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        AssignmentsModel vm = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag


        final View result;

        // Only a fresh row inflates and stores its holder; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.videos_listviewrow, parent, false);
            viewHolder.tvVideoHeader = (TextView) convertView.findViewById(R.id.tvVideoHeader);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // After position 5 is drawn, drawing position 4 picks the down-from-top animation, while
        // drawing 6 picks up-from-bottom.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        // Positions are zero-based, so position 0 shows as "1. " followed by the title.
        viewHolder.tvVideoHeader.setText(Integer.toString(position+1) + ". " + vm.getTitle());

        // Return the completed view to render on screen
        return convertView;
    }

}
