package in.co.caltazo.caltazo1.CareerRelated;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.co.caltazo.caltazo1.R;

/**
 * Lists the jobs that USERID posted, from the "/user" endpoint, in JobUpdateFragment's list.
 * Tapping a card opens EditJobActivity for that job; a successful edit or delete reloads the list.
 */
public class MyJobUpdatesFragment extends JobUpdateFragment {

    private static final int REQUEST_EDIT = 200;

    public MyJobUpdatesFragment() {
        mPath="/user";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=super.onCreateView(inflater,container,savedInstanceState);
        final RecyclerView recycler=v.findViewById(R.id.recyclerView);
        // JobAdapter has no tap hook of its own, so each card gets its click listener here when it
        // is attached. The card's own buttons keep their listeners.
        recycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position=recycler.getChildAdapterPosition(view);
                        if(position!=RecyclerView.NO_POSITION){
                            EDIT_JOB(mDataList.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
        return v;
    }

    private void EDIT_JOB(JobData data) {
        Intent intent=new Intent(getContext(),EditJobActivity.class);
        intent.putExtra("jobId",data.getJobId());
        intent.putExtra("user_id",USERID);
        intent.putExtra("image",data.getImage());
        intent.putExtra("title",data.getTitle());
        intent.putExtra("description",data.getDescription());
        intent.putExtra("type",data.getType());
        intent.putExtra("location",data.getLocation());
        intent.putExtra("ctc",data.getCtc());
        intent.putExtra("email",data.getEmail());
        intent.putExtra("sport",data.getSport());
        startActivityForResult(intent,REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditJobActivity sets RESULT_OK after an update or a delete.
        if(requestCode==REQUEST_EDIT && resultCode==Activity.RESULT_OK){
            LOAD_DATA();
        }
    }
}
