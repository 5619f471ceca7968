/*
 * Opens a single post from an incoming link. onCreate builds a vertical list backed by mDataList,
 * then passes the intent's data URI to loadData. loadData takes the post id from the URI text
 * after a fixed 36-character prefix, shows the progress bar and issues a Volley GET to the post
 * endpoint. A successful reply is parsed, appended to the shared list and announced to the
 * adapter, while failures bring the list back and show a toast.
 */
package in.co.caltazo.caltazo1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.caltazo.caltazo1.NewsFeedRelated.Adapter.HomeAdapter;
import in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider.PostSchema;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkActivity extends AppCompatActivity {

    private RecyclerView mRecycler;
    private HomeAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so appending here and then calling notifyDataSetChanged
     * is how a loaded post reaches the screen.
     */
    private List<PostSchema> mDataList;
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_link);

        mBar=findViewById(R.id.progressBar);
        // Starts hidden so that the visibility check in loadData shows it and hides the list while
        // the request runs.
        mBar.setVisibility(View.GONE);

        mDataList=new ArrayList<>();
        mAdapter=new HomeAdapter(this,mDataList);

        mRecycler=findViewById(R.id.recyclerView) ;
        mRecycler.setHasFixedSize(true);

        mRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mRecycler.setAdapter(mAdapter);


        //From Link
        Intent intent=getIntent();
        Uri uri=intent.getData();

        // A launch without data has nothing to load, so the empty list stays on screen and no
        // request is made.
        if(uri==null)
        {
            Toast.makeText(AppLinkActivity.this,"Could not load post",Toast.LENGTH_SHORT).show();
            return;
        }

        loadData(uri.toString());

    }

    private void loadData(String linkData) {
        // Rejects text shorter than the 36-character prefix, but a link of exactly 36 characters
        // passes and yields an empty id.
        if(linkData==null || linkData.length()<36)
        {
            Toast.makeText(AppLinkActivity.this,"Could not load post",Toast.LENGTH_SHORT).show();
            return;
        }

        if(mBar.getVisibility()!=View.VISIBLE)
        {
            mBar.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
        }


        // The post id follows the fixed-length link prefix
        final String id=linkData.substring(36);
        // The id is everything after character 36, so a 40-character link gives its last 4
        // characters; encoding keeps characters such as slashes in the id from changing the path.
        String url=Config.POST_URL + "/get/" + Uri.encode(id);

        // Volley delivers both listeners on the main thread, which is why they can change views
        // directly.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Both callbacks hide the bar and show the list first, so the spinner is cleared
                // whether parsing later succeeds or fails.
                mBar.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);


                try
                {
                    JSONObject json=new JSONObject(response);

                    // When success is false nothing is added and no toast is shown, so the screen
                    // stays on an empty list.
                    if(json.getBoolean("success"))
                    {
                        JSONObject dataObject=json.getJSONObject("data");
                        mDataList.add(PostSchema.fromJson(dataObject));
                        mAdapter.notifyDataSetChanged();
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(AppLinkActivity.this,"Could not load post",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBar.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);

                Toast.makeText(AppLinkActivity.this,"Could not load post",Toast.LENGTH_SHORT).show();
            }
        });

        // The request goes onto the shared queue once, and nothing here retries it.
        VolleySingleton.getInstance(this).getRequestQueue().add(stringRequest);
    }
}
