/*
 * Lists sponsorships, one row per CustomSponsorshipData, with the given user's name on each, and
 * lets each row be edited, deleted, or shown or hidden. Every bind fills the row from its item,
 * including a nested horizontal strip of sports, and installs click listeners that capture that
 * item. A delete or a visibility change is one JSON POST with the item's id and the user token
 * through the shared Volley queue. Only a reply whose success field is true changes local state,
 * either removing the item from mDataList or flipping its hide status and the row's label.
 */
package in.co.caltazo.caltazo1.Sponsorship;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import in.co.caltazo.caltazo1.Config;
import in.co.caltazo.caltazo1.R;
import in.co.caltazo.caltazo1.ServiceProviders.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSponsorshipAdapter extends RecyclerView.Adapter<CustomSponsorshipAdapter.ViewHolder> {

    private Context mContext;
    private List<CustomSponsorshipData> mDataList;
    /**
     * userName is shown on every row and userToken goes into every delete and visibility request
     * body.
     */
    private String userId, userName, userToken;

    public CustomSponsorshipAdapter(Context context, List<CustomSponsorshipData> list, String userId, String userName, String userToken) {
        this.mContext = context;
        this.mDataList = list;
        this.userId = userId;
        this.userName = userName;
        this.userToken = userToken;
    }

    @NonNull
    @Override
    public CustomSponsorshipAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout; viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_sponsorship_item1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int POS) {
        final CustomSponsorshipData data = mDataList.get(POS);

        // The amount is shown as String.valueOf of the stored value, with no currency formatting.
        holder.mAmount.setText(String.valueOf(data.getAmount()));

        // A true hideStatus means the sponsorship is hidden, so the row offers Show; false offers
        // Hide.
        if(data.isHideStatus()) {
            holder.mShowHideText.setText("Show Sponsorship");
            holder.mShowHideImage.setImageResource(R.drawable.ic_show);
        }
        else {
            holder.mShowHideText.setText("Hide Sponsorship");
            holder.mShowHideImage.setImageResource(R.drawable.ic_hide);
        }

        holder.mName.setText(userName);
        holder.mDate.setText(data.getDate());

        // A signature built from the current time gives Glide a new cache key on each bind, so the
        // picture is fetched again rather than served from its cache, with a tiny thumbnail shown
        // first. An empty URL skips loading altogether.
        if (!data.getProfilePic().isEmpty()) {
            Glide.with(mContext)
                    .load(data.getProfilePic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.demo_photo)
                            .centerCrop()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .thumbnail(0.02f)
                    .into(holder.mProfilePic);
        }

        int[] todoArray = data.getTodoList();
        String todo = "";

        // The to-do indices are mapped to Config.whatToDo texts and joined by newlines, e.g. [0,
        // 2] gives whatToDo[0], a newline, then whatToDo[2]; an empty array leaves an empty label.
        for(int i=0; i < todoArray.length; i++) {
            if(i>0)
                todo += "\n" + Config.whatToDo[todoArray[i]];
            else
                todo = Config.whatToDo[todoArray[i]];
        }

        holder.mToDo.setText(todo);

        int[] sportArray = data.getSportList();

        // Each bind gives the nested list a new adapter over a new list, so a recycled row does
        // not show the previous item's sports; the list is filled after setAdapter, hence the
        // notify below.
        final List<SportData> sportDataList = new ArrayList<>();
        SportAdapter sportAdapter = new SportAdapter(mContext, sportDataList);

        holder.mRecycler.setHasFixedSize(true);
        holder.mRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.mRecycler.setAdapter(sportAdapter);

        for(int x=0; x<sportArray.length; x++) {
            sportDataList.add(new SportData(sportArray[x]));
        }

        sportAdapter.notifyDataSetChanged();

        holder.mLLEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen is opened with a plain intent that carries no data from this
                // row.
                mContext.startActivity(new Intent(mContext, EditSponsorshipActivity.class));
            }
        });

        // Posts sponsorship_id and token to /delete. On success this row's item is dropped from the
        // list. Network errors give no feedback.
        holder.mLLRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = Config.SPONSORSHIP_BASE_URL + "/delete";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply without a success field throws JSONException, which is only
                            // printed, leaving the list unchanged.
                            JSONObject jsonObject = new JSONObject(response);

                            if(jsonObject.getBoolean("success")) {
                                // Removing by object rather than by POS targets the right item
                                // even if earlier deletions have shifted positions since this row
                                // was bound.
                                mDataList.remove(data);
                                // A full rebind redraws the remaining rows in their new positions.
                                notifyDataSetChanged();
                                Toast.makeText(mContext, "Sponsorship Deleted Successfully", Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            // The body is sponsorship_id and token as a JSON object; a
                            // JSONException during put is only printed, and whatever fields were
                            // already added are still sent.
                            jsonObject.put("sponsorship_id", data.getId());
                            jsonObject.put("token", userToken);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String requestBody = jsonObject.toString();

                        try {
                            return requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        }

                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                };

                RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                requestQueue.add(stringRequest);
            }
        });

        // Posts the requested visibility to /setvisibility; on success it flips the item's status
        // and updates this holder's label and icon, while an error or a false success changes
        // neither.
        holder.mLLShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = Config.SPONSORSHIP_BASE_URL + "/setvisibility";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getBoolean("success")) {

                                // The label and icon are chosen from the data's status as it was
                                // before the request, which is then flipped in place.
                                if(!data.isHideStatus()) {
                                    holder.mShowHideImage.setImageResource(R.drawable.ic_show);
                                    holder.mShowHideText.setText("Show Sponsorship");
                                }
                                else {
                                    holder.mShowHideImage.setImageResource(R.drawable.ic_hide);
                                    holder.mShowHideText.setText("Hide Sponsorship");
                                }
                                data.setHideStatus(!data.isHideStatus());
                            }
                            else
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("sponsorship_id", data.getId());
                            jsonObject.put("token", userToken);
                            // status is the new hide value, the inverse of the current one: an
                            // item with hideStatus false sends true, and after success the row
                            // offers Show and the item is marked hidden.
                            jsonObject.put("status", !data.isHideStatus());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String requestBody = jsonObject.toString();

                        try {
                            // The UTF-8 bytes match the declared content type; the null branch is
                            // only reached if the charset name were unknown.
                            return requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        }

                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                };

                // Requests go on the shared Volley queue, whose listeners run on the main thread,
                // so they may update the row views directly.
                RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                requestQueue.add(stringRequest);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mDataList.size());
    }

    /**
     * Holds the row's views, looked up once per inflated row; the three LinearLayouts act as the
     * edit, show/hide and remove buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mDate, mName, mAmount;
        private ImageView mProfilePic;
        private TextView mShowHideText;
        private ImageView mShowHideImage;
        private TextView mToDo;
        private RecyclerView mRecycler;

        private LinearLayout mLLEdit, mLLShowHide, mLLRemove;

        public ViewHolder(View itemView) {
            super(itemView);

            mDate = itemView.findViewById(R.id.date);
            mName = itemView.findViewById(R.id.name);
            mAmount = itemView.findViewById(R.id.amount);
            mProfilePic = itemView.findViewById(R.id.profilePic);
            mShowHideText = itemView.findViewById(R.id.showHideText);
            mShowHideImage = itemView.findViewById(R.id.showHideImage);
            mToDo = itemView.findViewById(R.id.todo);

            mLLEdit = itemView.findViewById(R.id.edit);
            mLLShowHide = itemView.findViewById(R.id.hideShow);
            mLLRemove = itemView.findViewById(R.id.remove);

            mRecycler = itemView.findViewById(R.id.recyclerView);
        }
    }
}
