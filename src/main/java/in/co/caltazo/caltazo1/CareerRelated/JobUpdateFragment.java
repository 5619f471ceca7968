/*
 * Fragment that fetches job posts from the job service for one user id and shows them through
 * JobAdapter. The list and adapter are created once in onCreate and shared: LOAD_DATA empties the
 * list, posts user_id to JOB_BASE_URL plus mPath, then refills it from the response and notifies
 * the adapter. Loading starts when the view is created and again on each pull-to-refresh.
 */
package in.co.caltazo.caltazo1.CareerRelated;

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

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists jobs from the "/all" endpoint for USERID (mPath; MyJobUpdatesFragment sets "/user").
 * Supports pull-to-refresh and shows the no_jobs image when the result is empty.
 */
public class JobUpdateFragment extends Fragment {

    /**
     * Taken from the "id" argument; stays null when the fragment has no arguments.
     */
    String USERID;
    private ImageView mNoJob;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private JobAdapter mAdapter;
    List<JobData> mDataList;
    /**
     * Package-private and read on every LOAD_DATA, so changing it before the view is created
     * changes which endpoint is called.
     */
    String mPath="/all";
    public JobUpdateFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the list and adapter outlive view
        // recreation; onCreate runs after attach, so getContext() is the host.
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
        mNoJob=v.findViewById(R.id.no_jobs);
        try {
            // Decoded from assets; an IOException is only logged, leaving the image view empty.
            InputStream inputStream=getContext().getAssets().open("no_jobs.png");
            Bitmap bitmap= BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            mNoJob.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSwipeRefreshLayout=v.findViewById(R.id.parentLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LOAD_DATA();
            }
        });
        mRecycler=v.findViewById(R.id.recyclerView);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRecycler.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits for the view because LOAD_DATA uses mSwipeRefreshLayout and mNoJob.
        LOAD_DATA();
    }

    /**
     * Clearing first removes old rows while the request runs. The refreshing flag is set only when
     * it is not already on, because the pull gesture turns it on itself.
     */
    void LOAD_DATA() {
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
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, Config.JOB_BASE_URL+mPath, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment is detached, when getContext() would
                // be null; it is then dropped.
                if (!isAdded()) return;
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    if(response.getBoolean("success")){
                        // A missing or empty data array shows the no_jobs image; a non-empty one
                        // hides it.
                        if(response.has("data") && response.getJSONArray("data").length()>0){
                            JSONArray array=response.getJSONArray("data");
                            mNoJob.setVisibility(View.GONE);
                            for(int i=0;i<array.length();i++){
                                JSONObject data=array.getJSONObject(i);
                                // Each item must carry a postedBy object with name and profilePic,
                                // and every listed job key must be present, or a JSONException
                                // ends the loop.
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
                        // With success false the list stays empty and only a toast appears.
                        Toast.makeText(getContext(),"Network Error. Please Try Again",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The items parsed before the bad one are shown, and the user is told.
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getContext(),"Network Error. Please Try Again",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(),"Network Error. Please Try Again",Toast.LENGTH_SHORT).show();
            }
        });
        // requireNonNull throws if the fragment is not attached when a load starts.
        VolleySingleton.getInstance(Objects.requireNonNull(getContext())).getRequestQueue().add(request);

    }
}
