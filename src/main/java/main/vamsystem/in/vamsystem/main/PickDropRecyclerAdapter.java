/*
 * Binds attendance records into list rows and, when a row is tapped, opens a dialog with the same
 * fields and a status button. Both the row and the dialog map the status code the same way: 0
 * becomes "Allowed", 1 becomes "Denied" and any other value "No Action". Images are shown only
 * while online: an existing local file is decoded directly, and anything else is handed to
 * Picasso. The list is held as passed and is read by position in both binding and clicks.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import main.vamsystem.in.vamsystem.Modal.AttandanceListModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.util.MyUtility;

public class PickDropRecyclerAdapter extends RecyclerView.Adapter<PickDropRecyclerAdapter.MyVisitorViewHolder> {
    private List<AttandanceListModel> mVisitorListModelList;

    /**
     * Set from the constructor and used for connectivity checks and for creating the detail
     * dialog. The context field below is set separately from the parent view on each holder
     * creation.
     */
    private Context mContext;
    Context context;

    public PickDropRecyclerAdapter(List<AttandanceListModel> attandanceList, Context context) {
        this.mVisitorListModelList = attandanceList;
        this.mContext = context;
    }

    @Override
    public MyVisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_visitor, parent, false);

        // Return a new holder instance
        return new MyVisitorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyVisitorViewHolder holder, int position) {
        // Field reuse in the row: mPhone shows the student name, mReason the pickup type and
        // mAddress the status text.
        AttandanceListModel mVisitorObject = mVisitorListModelList.get(position);
        holder.mName.setText(mVisitorObject.getPickername());
        holder.mPhone.setText(mVisitorObject.getStudentname());
        holder.mTime.setText(mVisitorObject.getTime());
        holder.mReason.setText(mVisitorObject.getPickuptype());
        // For example, getAllowedDenied() == 2 (or -1) displays "No Action".
        if (mVisitorObject.getAllowedDenied() == 0)
        holder.mAddress.setText("Allowed");
         else if (mVisitorObject.getAllowedDenied() ==1)
            holder.mAddress.setText("Denied");
         else
            holder.mAddress.setText("No Action");

        // When offline, the launcher icon is shown even if the image exists as a local file. When
        // online, a path that exists on disk is decoded, and anything else (such as a URL) is
        // loaded by Picasso with the icon as placeholder and error image.
        if(MyUtility.isConnected(mContext)) {
            if(new File(mVisitorObject.getLargeImage()).exists()){
                // The file is decoded at full size, with no downsampling.
                Bitmap bitmap = BitmapFactory.decodeFile(mVisitorObject.getLargeImage());
                holder.mImgUser.setImageBitmap(bitmap);
            }else {
                Picasso.get().load(mVisitorObject.getLargeImage()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(holder.mImgUser);
            }
        }else {
            holder.mImgUser.setImageResource(R.drawable.ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return mVisitorListModelList.size();
    }

    public class MyVisitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mName;
        private TextView mPhone;
        private TextView mTime;
        private TextView mReason;
        private TextView mAddress;
        private ImageView mImgUser;

        public MyVisitorViewHolder(View itemView) {
            super(itemView);
            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(this);
            mName = (TextView) itemView.findViewById(R.id.txt_name);
            mPhone = (TextView) itemView.findViewById(R.id.txt_phone);
            mTime = (TextView) itemView.findViewById(R.id.txt_time);
            mReason = (TextView) itemView.findViewById(R.id.txt_reason);
            mAddress = (TextView) itemView.findViewById(R.id.txt_address);
            mImgUser = (ImageView) itemView.findViewById(R.id.img_user);
        }

        @Override
        public void onClick(View v) {
            // Building a Dialog needs an activity context for its window, which here is the
            // activity passed to the adapter's constructor.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            // Resolves the record from this holder's position at click time, so the dialog shows
            // whichever record the row is currently bound to.
            AttandanceListModel mVisitorObject = mVisitorListModelList.get(getPosition());
            ImageView mImgUser = (ImageView) dialog.findViewById(R.id.img_userss);
            TextView mName = (TextView) dialog.findViewById(R.id.titile);
            TextView mPhone = (TextView) dialog.findViewById(R.id.phone);
            TextView mTime = (TextView) dialog.findViewById(R.id.mTime);
            TextView mReason = (TextView) dialog.findViewById(R.id.mReason);
            TextView mAddress = (TextView) dialog.findViewById(R.id.mAddress);
            mName.setText(mVisitorObject.getPickername());
            mPhone.setText(mVisitorObject.getStudentname());
            mTime.setText(mVisitorObject.getTime());
            mReason.setText(mVisitorObject.getPickuptype());

            if (mVisitorObject.getAllowedDenied() == 0)
                mAddress.setText("Allowed");
            else if (mVisitorObject.getAllowedDenied() ==1)
                mAddress.setText("Denied");
            else
                mAddress.setText("No Action");

            if(MyUtility.isConnected(mContext)) {
                if(new File(mVisitorObject.getLargeImage()).exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(mVisitorObject.getLargeImage());
                    mImgUser.setImageBitmap(bitmap);
                }else {
                    Picasso.get().load(mVisitorObject.getLargeImage()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(mImgUser);
                }
            }else {
                mImgUser.setImageResource(R.drawable.ic_launcher);
            }


            final Button cancelAction = (Button) dialog.findViewById(R.id.cancel_action);
            Button allow = (Button) dialog.findViewById(R.id.btn_allow);
            Button deny = (Button) dialog.findViewById(R.id.btn_deny);
            Button noaction = (Button) dialog.findViewById(R.id.btn_noaction);
            // Exactly one of the three status buttons is shown, matching the same 0/1/other
            // mapping used for the status text.
            if (mVisitorObject.getAllowedDenied() == 0){
                allow.setVisibility(View.VISIBLE);
                deny.setVisibility(View.GONE);
                noaction.setVisibility(View.GONE);
            }
            else if (mVisitorObject.getAllowedDenied() ==1){
                allow.setVisibility(View.GONE);
                deny.setVisibility(View.VISIBLE);
                noaction.setVisibility(View.GONE);
            }
            else{
                allow.setVisibility(View.GONE);
                deny.setVisibility(View.GONE);
                noaction.setVisibility(View.VISIBLE);
            }


            // Cancel only dismisses the dialog and does not change the record.
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            dialog.show();
        }
    }
}
