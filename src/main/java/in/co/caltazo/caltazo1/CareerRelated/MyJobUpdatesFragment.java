package in.co.caltazo.caltazo1.CareerRelated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the jobs that USERID posted, from the "/user" endpoint, in the same cards as
 * JobUpdateFragment. Tapping a card opens EditJobActivity for that job; a successful edit or
 * delete reloads the list.
 */
public class MyJobUpdatesFragment extends Fragment {

    private static final int REQUEST_EDIT = 200;
    private String USERID;
    private ImageView mNoJob;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private JobAdapter mAdapter;
    private List<JobData> mDataList;

    public MyJobUpdatesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataList=new ArrayList<>();
        mAdapter=new JobAdapter(getContext(),mDataList);
        Bundle bundle=getArguments();
        if (bundle!=null){
            USERID=bundle.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.job_update_fragment,container,false);
        mNoJob=(ImageView)v.findViewById(R.id.no_jobs);
        try {
            InputStream inputStream=getContext().getAssets().open("no_jobs.png");
            Bitmap bitmap= BitmapFactory.decodeStream(inputStream);
            mNoJob.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSwipeRefreshLayout=(SwipeRefreshLayout)v.findViewById(R.id.parentLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LOAD_DATA();
            }
        });
        mRecycler=(RecyclerView) v.findViewById(R.id.recyclerView);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRecycler.setAdapter(mAdapter);
        // JobAdapter has no tap hook of its own, so each card gets its click listener here when it
        // is attached. The card's own buttons keep their listeners.
        mRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position=mRecycler.getChildAdapterPosition(view);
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOAD_DATA();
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

    private void LOAD_DATA() {
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        if(!mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(true);
        }
        JSONObject object=new JSONObject();
        try {
            object.put("user_id",USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, Config.JOB_BASE_URL+"/user", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    if(response.getBoolean("success")){
                        if(response.has("data") && response.getJSONArray("data").length()>0){
                            JSONArray array=response.getJSONArray("data");
                            mNoJob.setVisibility(View.GONE);
                            for(int i=0;i<array.length();i++){
                                JSONObject data=array.getJSONObject(i);
                                JSONObject user=data.getJSONObject("postedBy");
                                JobData jobData=new JobData();
                                jobData.setJobId(data.getString("_id"));
                                jobData.setImage(data.getString("imageUrl"));
                                jobData.setName(user.getString("name"));
                                jobData.setProfilePic(user.getString("profilePic"));
                                jobData.setTitle(data.getString("title"));
                                jobData.setDescription(data.getString("description"));
                                jobData.setCtc(data.getString("ctc"));
                                jobData.setEmail(data.getString("email"));
                                jobData.setType(data.getString("type"));
                                jobData.setLocation(data.getString("location"));
                                jobData.setSport(data.getString("sport"));
                                mDataList.add(jobData);
                            }
                            mAdapter.notifyDataSetChanged();
                        }else {
                            mNoJob.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(getContext(),"Network Error. Please Try Again",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(),"Network Error. Please Try Again",Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(Objects.requireNonNull(getContext())).add(request);
    }
}
