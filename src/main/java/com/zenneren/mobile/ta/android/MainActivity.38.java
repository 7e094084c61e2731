package com.zenneren.mobile.ta.android;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;
import com.zenneren.mobile.ta.android.json.Cameras;
import com.zenneren.mobile.ta.android.json.CombineRoute;
import com.zenneren.mobile.ta.android.json.GroupedCameras;
import com.zenneren.mobile.ta.android.json.My511Camera;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.utilities.Convert;
import com.zenneren.mobile.ta.android.utilities.ServerDelegate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener{

    private DisplayMetrics gDm = new DisplayMetrics();

    /**
     * One list of cameras per favourite group, kept in step with my511CameraIndexArray by
     * position.
     */
    private ArrayList<ArrayList<My511Camera>> my511CameraArrays = new ArrayList<ArrayList<My511Camera>>();
    /**
     * The current camera index per group. A missing entry is treated as 0 when a row is drawn.
     */
    private ArrayList<Integer> my511CameraIndexArray = new ArrayList<Integer>();

    private My511CameraListAdapter my511CameraListAdapter;
    private RelativeLayout rlProgressBar;

    private TextView tvProgress;

    private View.OnClickListener previousCameraClickListener;
    private View.OnClickListener nextCameraClickListener;

    /**
     * Created on first use in getView and then reused for every row.
     */
    private View.OnClickListener unFavCameraClickListener = null;
    private View.OnClickListener showCameraDetailListener = null;

    private ArrayList<CombineRoute> combineRoutes = new ArrayList<CombineRoute>();

    /**
     * List adapter for favourite camera groups. Rows are built from my511CameraArrays, not from
     * the map data given to the super constructor.
     */
    class My511CameraListAdapter extends SimpleAdapter {
        private LayoutInflater l_Inflater;

        public My511CameraListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            l_Inflater = LayoutInflater.from(context);
        }

        /**
         * Builds one row per favourite camera group. The row shows the group's current camera,
         * arrows and up to eight position dots. The row position is stored as a view tag because
         * the shared listeners read it at click time.
         */
        public View getView(final int title_no, View convertView, ViewGroup parent) {
            // Each group must hold at least one camera, otherwise the get below throws.
            ArrayList<My511Camera> myCameras = my511CameraArrays.get(title_no);
            int currentImageIndex = 0;
            // A group with no stored index yet starts at its first camera.
            if (title_no < my511CameraIndexArray.size()) {
                currentImageIndex = my511CameraIndexArray.get(title_no);
            }

            // The stored index can outrun a group that has shrunk, so it falls back to the first
            // camera.
            if (currentImageIndex >= myCameras.size()) {
                currentImageIndex = 0;
            }

            final My511Camera my511Camera = myCameras.get(currentImageIndex);
            // Recycled rows keep their old tags and visibility, so everything below is set again
            // on every call.
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.layout_my_511_camera_list_item, null);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);

            ImageView ivCamera = (ImageView) convertView.findViewById(R.id.iv_camera);
            ImageView ivPreviousCamera = (ImageView) convertView.findViewById(R.id.iv_previous_camera);
            ImageView ivNextCamera = (ImageView) convertView.findViewById(R.id.iv_next_camera);
            ImageView ivCameraIndex1 = (ImageView) convertView.findViewById(R.id.iv_camera_index1);
            ImageView ivCameraIndex2 = (ImageView) convertView.findViewById(R.id.iv_camera_index2);
            ImageView ivCameraIndex3 = (ImageView) convertView.findViewById(R.id.iv_camera_index3);
            ImageView ivCameraIndex4 = (ImageView) convertView.findViewById(R.id.iv_camera_index4);
            ImageView ivCameraIndex5 = (ImageView) convertView.findViewById(R.id.iv_camera_index5);
            ImageView ivCameraIndex6 = (ImageView) convertView.findViewById(R.id.iv_camera_index6);
            ImageView ivCameraIndex7 = (ImageView) convertView.findViewById(R.id.iv_camera_index7);
            ImageView ivCameraIndex8 = (ImageView) convertView.findViewById(R.id.iv_camera_index8);

            ImageView ivRemove = (ImageView) convertView.findViewById(R.id.iv_remove);
            ImageView ivShowOnMap = (ImageView) convertView.findViewById(R.id.iv_show_on_map);

            RelativeLayout cameraLayout = (RelativeLayout) convertView.findViewById(R.id.rl_camera);
            LinearLayout camera_item_layout = (LinearLayout) convertView.findViewById(R.id.ll_camera_item);
            ConfigTheme configTheme = MyApplication.getInstance().configTheme;
            // Without a theme the layout's own colors and fonts stay. Every theme color must parse
            // with Color.parseColor, or that call throws.
            if(configTheme !=null){
                // adjust theme
                String primaryColor = configTheme.getColor().getPrimaryColor();
                String secondaryColor = configTheme.getColor().getSecondaryColor();
                String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
                String secondaryBackgroundColor = configTheme.getColor().getSecondaryBackgroundColor();
                String foregroundColor = configTheme.getColor().getForegroundColor();
                String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
                String secondaryFontFamily = configTheme.getFont().getSecondaryFontFamily();
                int bodyFontSize = configTheme.getFont().getBodyFontSize();
                int titleFontSize = configTheme.getFont().getTitleFontSize();
                int footnoteFontSize = configTheme.getFont().getFootnoteFontSize();
                camera_item_layout.setBackgroundColor(Color.parseColor(primaryBackgroundColor));
                tvTitle.setTextColor(Color.parseColor(primaryColor));
                // The font file is looked up in assets as fonts/<family>.ttf.
                tvTitle.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" + primaryFontFamily + ".ttf"), Typeface.BOLD);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyFontSize);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor(secondaryBackgroundColor));
                drawable.setShape(GradientDrawable.OVAL);
                ivRemove.setBackground(drawable);
                ivRemove.setColorFilter(Color.parseColor(foregroundColor));
                ivShowOnMap.setColorFilter(Color.parseColor(foregroundColor));

                ivPreviousCamera.setColorFilter(Color.parseColor(foregroundColor));
                ivNextCamera.setColorFilter(Color.parseColor(foregroundColor));

                ivPreviousCamera.setBackgroundColor(Color.parseColor(secondaryBackgroundColor));
                ivNextCamera.setBackgroundColor(Color.parseColor(secondaryBackgroundColor));

                // With a #RRGGBB theme color parseColor sets alpha to 0xFF, so this int sum wraps
                // and the alpha byte becomes 0x7E (about half transparent). For example, #FFFFFF
                // gives 0x7EFFFFFF.
                tvDescription.setBackgroundColor(Color.parseColor(foregroundColor) + 0x7F000000);
                tvDescription.setTextColor(Color.parseColor(primaryBackgroundColor));
                tvDescription.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
                tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footnoteFontSize);
            }
            // resize the camera layout to a 4:3 ratio
            LinearLayout.LayoutParams cameraLayoutParam = (LinearLayout.LayoutParams) cameraLayout.getLayoutParams();
            // 92dp of the row width is taken out before the 4:3 height is derived from what is
            // left.
            int side_width = Convert.dpToPx(92);
            // Multiply before dividing so integer division loses less. For example, widthPixels
            // 1080 with 92dp = 276px at density 3 gives (1080 - 276) * 3 / 4 = 603px.
            cameraLayoutParam.height = (gDm.widthPixels - side_width) * 3/4;
            cameraLayout.setLayoutParams(cameraLayoutParam);

            // The map button carries the row position so the one shared listener knows which group
            // was tapped.
            ivShowOnMap.setTag(title_no);

            // Listeners are created once and shared by all rows; they must not capture title_no or
            // any row view.
            if (showCameraDetailListener == null) {
                showCameraDetailListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        final int pos = (Integer) arg0.getTag();
                        // The position may be stale if a group was removed after the row was
                        // drawn, so it is checked against the current list.
                        if (pos < my511CameraArrays.size()) {
                            ArrayList<My511Camera> my511Cameras = my511CameraArrays.get(pos);
                            if (my511Cameras.size() > 0) {
                                // The first camera of the group supplies the location for the geo
                                // extra and the map move; the whole group goes into the JSON.
                                My511Camera my511Camera = my511Cameras.get(0);
                                if (my511Camera != null) {
                                    // start the camera screen for viewing camera
                                    Intent cameraActivity;
                                    // The same flag decides both the target screen and the JSON
                                    // shape below: one object with a list of views, or a flat list
                                    // of cameras.
                                    if(TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera",false)){
                                        cameraActivity = new Intent(MainActivity.this, NewTrafficCameraActivity.class);
                                    }else{
                                        cameraActivity = new Intent(MainActivity.this, NewTrafficCameraNoGroupingActivity.class);
                                    }
                                    String urlPrefix = TAConfigurations.getConfigurations().getString("camera_marker_content_url", "");
                                    // Without a content URL prefix the screen gets only "lat|lon"
                                    // and no camera id or JSON.
                                    if (urlPrefix == null || urlPrefix.isEmpty()){
                                        cameraActivity.putExtra("TrafficCameraGeoLocation",my511Camera.getLatitude() + "|" + my511Camera.getLongitude());
                                    }else {
                                        if (my511Camera.getId() != null){
                                            cameraActivity.putExtra("camera_id", my511Camera.getId());
                                        }else{
                                            // A missing id is sent as an empty string so the extra
                                            // is always present.
                                            cameraActivity.putExtra("camera_id", "");
                                        }
                                        // serializeNulls keeps null fields, such as the cleared
                                        // video URL, as explicit null keys in the JSON.
                                        Gson gson = new GsonBuilder().serializeNulls().create();
                                        // the JSON format depends on whether camera grouping is enabled
                                        if (TAConfigurations.getConfigurations().getBoolean("enable_feature_group_camera", false)) {
                                            // with camera grouping
                                            Cameras cameras = new Cameras();
                                            cameras.setId(my511Camera.getId());
                                            cameras.setLatitude(my511Camera.getLatitude());
                                            cameras.setLongitude(my511Camera.getLongitude());
                                            ArrayList<GroupedCameras> groupedCamerasList = new ArrayList<GroupedCameras>();
                                            for (My511Camera my511CameraItem : my511Cameras) {
                                                GroupedCameras groupedCameras = new GroupedCameras();
                                                groupedCameras.setDescription(my511CameraItem.getDescription1());
                                                groupedCameras.setId(my511CameraItem.getId());
                                                groupedCameras.setName(my511CameraItem.getDisplayName());
                                                // A camera without its own URL gets one built as
                                                // web_url + camera_url_prefix + id. For example,
                                                // base "host/" with the default prefix and id 12
                                                // gives "host/map/Cctv/12".
                                                if (my511CameraItem.getUrl() == null) {
                                                    String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                                                    if (webUrl != null){
                                                        // A trailing slash is added and saved back to the
                                                        // configuration, so later reads already have it and
                                                        // the prefix joins without a missing separator.
                                                        if (!webUrl.endsWith("/")){
                                                            webUrl += "/";
                                                            TAConfigurations.setString("web_url", webUrl);
                                                        }
                                                    }
                                                    String cameraURLPrefix = TAConfigurations.getConfigurations().getString("camera_url_prefix", "map/Cctv/");
                                                    cameraURLPrefix = webUrl + cameraURLPrefix;
                                                    groupedCameras.setUrl(cameraURLPrefix + my511CameraItem.getId());
                                                }else {
                                                    groupedCameras.setUrl(my511CameraItem.getUrl());
                                                }
                                                groupedCameras.setVideoUrl(null);
                                                groupedCamerasList.add(groupedCameras);
                                            }
                                            cameras.setViews(groupedCamerasList);
                                            cameraActivity.putExtra("camera_data", gson.toJson(cameras));
                                        } else {
                                            // without camera grouping
                                            ArrayList<Cameras> cameras = new ArrayList<Cameras>();
                                            for (My511Camera my511CameraItem : my511Cameras) {
                                                Cameras cameraItem = new Cameras();
                                                cameraItem.setDescription(my511CameraItem.getDescription1());
                                                cameraItem.setId(my511CameraItem.getId());
                                                cameraItem.setName(my511CameraItem.getDisplayName());
                                                // Same URL rule as the grouped case: web_url with a
                                                // trailing slash, then the prefix, then the camera
                                                // id.
                                                if (my511CameraItem.getUrl() == null) {
                                                    String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                                                    if (webUrl != null){
                                                        if (!webUrl.endsWith("/")){
                                                            webUrl += "/";
                                                            TAConfigurations.setString("web_url", webUrl);
                                                        }
                                                    }
                                                    String cameraURLPrefix = TAConfigurations.getConfigurations().getString("camera_url_prefix", "map/Cctv/");
                                                    cameraURLPrefix = webUrl + cameraURLPrefix;
                                                    cameraItem.setUrl(cameraURLPrefix + my511CameraItem.getId());
                                                }else {
                                                    cameraItem.setUrl(my511CameraItem.getUrl());
                                                }
                                                cameraItem.setVideoUrl(null);
                                                cameras.add(cameraItem);
                                            }
                                            cameraActivity.putExtra("camera_data", gson.toJson(cameras));
                                        }
                                    }
                                    MainActivity.this.startActivity(cameraActivity);
                                    // The map is moved after the camera screen is started, to the
                                    // first camera at zoom 15.
                                    moveMapToLocation(new LatLng(my511Camera.getLatitude(), my511Camera.getLongitude()), 15);
                                }
                            }
                        }
                    }
                };
            }

            ivShowOnMap.setOnClickListener(showCameraDetailListener);

            ivRemove.setTag(title_no);
            if (unFavCameraClickListener == null) {
                unFavCameraClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The tag holds the row position set in getView. Positions at or past the
                        // current list size are ignored.
                        final int pos = (Integer) arg0.getTag();
                        if (pos < my511CameraArrays.size()) {
                            String title = getCameraTitle(pos);
                            // A group without a title is named as an empty string in the
                            // confirmation text.
                            if (title == null) {
                                title = "";
                            }
                            showDialog(
                                    "",
                                    getString(R.string.remove_fav_camera_confirmation, title),
                                    Html.fromHtml(getString(R.string.yes)),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if (tvProgress != null) {
                                                tvProgress.setText(getString(R.string.removing));
                                            }

                                            // The progress overlay stays up until the server
                                            // answers; both the success path and the error path
                                            // hide it.
                                            rlProgressBar.setVisibility(View.VISIBLE);

                                            // Request parameters are taken from the group at pos
                                            // before the request is sent.
                                            String params = populateUnFavCameraParams(pos);

                                            String webUrl = TAConfigurations.getConfigurations().getString("web_url", "");
                                            if (webUrl != null){
                                                if (!webUrl.endsWith("/")){
                                                    webUrl += "/";
                                                    TAConfigurations.setString("web_url", webUrl);
                                                }
                                            }
                                            // The delete path defaults to
                                            // api/my511/DeleteUserCamera under the normalized
                                            // web_url.
                                            ServerDelegate.favMy511CamerasRequest(webUrl + TAConfigurations.getConfigurations().getString("delete_user_camera_url", "api/my511/DeleteUserCamera"), params,
                                                new Response.Listener<String>() {

                                                @Override
                                                public void onResponse(String arg0) {
                                                    // The title is read again here, before the group is
                                                    // removed, so the success message still names it.
                                                    String title = getCameraTitle(pos);
                                                    if (title == null) {
                                                        title = "";
                                                    }
                                                    showNormalDialog(getString(R.string.remove_fav_camera_successfully, title));

                                                    // The list may have changed while the request was
                                                    // running, so pos is checked again before removing.
                                                    if (pos < my511CameraArrays.size()) {
                                                        ArrayList<My511Camera> my511Cameras = my511CameraArrays.get(pos);
                                                        // All cameras of the group are dropped from the
                                                        // cached favourites, not only the one on screen.
                                                        CurrentFavouriteLists.getInstance().getMy511Cameras().removeAll(my511Cameras);
                                                        my511CameraArrays.remove(pos);
                                                    }

                                                    // The list is invalidated right away, then refreshed
                                                    // from the server.
                                                    my511CameraListAdapter.notifyDataSetInvalidated();
                                                    rlProgressBar.setVisibility(View.GONE);

                                                    refreshMy511Cameras(true);
                                                }
                                            }, new Response.ErrorListener() {

                                                // On failure the list and the cache stay untouched;
                                                // only the overlay is hidden.
                                                public void onErrorResponse(VolleyError error) {
                                                    rlProgressBar.setVisibility(View.GONE);
                                                    errorHandler(error);
                                                }
                                            });
                                        }
                                    },
                                    Html.fromHtml(getString(R.string.no)),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);
                        }
                    }
                };
            }
            ivRemove.setOnClickListener(unFavCameraClickListener);

            // The arrows are tagged with the camera layout, and the layout with the row position.
            // The arrow listener can then both reach the view to reload and find the group index.
            ivPreviousCamera.setTag(cameraLayout);
            ivNextCamera.setTag(cameraLayout);
            cameraLayout.setTag(title_no);

            if (previousCameraClickListener == null) {
                previousCameraClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        RelativeLayout cameraLayout = (RelativeLayout) arg0.getTag();
                        if (cameraLayout != null) {
                            final int pos = (Integer) cameraLayout.getTag();
                            // Both parallel lists are checked, since a row can outlive its entry
                            // in either.
                            if (pos < my511CameraArrays.size()) {
                                if (pos < my511CameraIndexArray.size()) {
                                    ArrayList<My511Camera> my511Cameras = my511CameraArrays.get(pos);
                                    int index = my511CameraIndexArray.get(pos);

                                    // Going back from the first camera wraps to the last. For
                                    // example, with 3 cameras index 0 becomes 2.
                                    if (index > 0) {
                                        index--;
                                    } else {
                                        index = my511Cameras.size() - 1;
                                    }

                                    My511Camera my511Camera = my511Cameras.get(index);
                                    loadCameraImage(cameraLayout, my511Camera.getUrl(), my511Camera.getId());

                                    setSelectedCamera(cameraLayout, index);

                                    // The new index is stored so the camera shown survives when
                                    // the row is rebound.
                                    my511CameraIndexArray.set(pos, index);
                                }
                            }
                        }
                    }
                };
            }

            if (nextCameraClickListener == null) {
                nextCameraClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        RelativeLayout cameraLayout = (RelativeLayout) arg0.getTag();
                        if (cameraLayout != null) {
                            final int pos = (Integer) cameraLayout.getTag();
                            if (pos < my511CameraArrays.size()) {
                                if (pos < my511CameraIndexArray.size()) {
                                    ArrayList<My511Camera> my511Cameras = my511CameraArrays.get(pos);
                                    int index = my511CameraIndexArray.get(pos);

                                    // Going forward from the last camera wraps to the first. For
                                    // example, with 3 cameras index 2 becomes 0.
                                    if (index < my511Cameras.size() - 1) {
                                        index++;
                                    } else {
                                        index = 0;
                                    }

                                    My511Camera my511Camera = my511Cameras.get(index);
                                    loadCameraImage(cameraLayout, my511Camera.getUrl(), my511Camera.getId());

                                    setSelectedCamera(cameraLayout, index);

                                    my511CameraIndexArray.set(pos, index);
                                }
                            }
                        }
                    }
                };
            }

            ivPreviousCamera.setOnClickListener(previousCameraClickListener);
            ivNextCamera.setOnClickListener(nextCameraClickListener);

            String title = getCameraTitle(title_no);

            // One dot per camera, for groups of one to eight cameras. A single camera hides the
            // arrows and all dots, since there is nothing to cycle through.
            if (myCameras.size() == 1) {
                ivPreviousCamera.setVisibility(View.GONE);
                ivNextCamera.setVisibility(View.GONE);

                ivCameraIndex1.setVisibility(View.GONE);
                ivCameraIndex2.setVisibility(View.GONE);
                ivCameraIndex3.setVisibility(View.GONE);
                ivCameraIndex4.setVisibility(View.GONE);
                ivCameraIndex5.setVisibility(View.GONE);
                ivCameraIndex6.setVisibility(View.GONE);
                ivCameraIndex7.setVisibility(View.GONE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 2) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.GONE);
                ivCameraIndex4.setVisibility(View.GONE);
                ivCameraIndex5.setVisibility(View.GONE);
                ivCameraIndex6.setVisibility(View.GONE);
                ivCameraIndex7.setVisibility(View.GONE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 3) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.VISIBLE);
                ivCameraIndex4.setVisibility(View.GONE);
                ivCameraIndex5.setVisibility(View.GONE);
                ivCameraIndex6.setVisibility(View.GONE);
                ivCameraIndex7.setVisibility(View.GONE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 4) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.VISIBLE);
                ivCameraIndex4.setVisibility(View.VISIBLE);
                ivCameraIndex5.setVisibility(View.GONE);
                ivCameraIndex6.setVisibility(View.GONE);
                ivCameraIndex7.setVisibility(View.GONE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 5) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.VISIBLE);
                ivCameraIndex4.setVisibility(View.VISIBLE);
                ivCameraIndex5.setVisibility(View.VISIBLE);
                ivCameraIndex6.setVisibility(View.GONE);
                ivCameraIndex7.setVisibility(View.GONE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 6) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.VISIBLE);
                ivCameraIndex4.setVisibility(View.VISIBLE);
                ivCameraIndex5.setVisibility(View.VISIBLE);
                ivCameraIndex6.setVisibility(View.VISIBLE);
                ivCameraIndex7.setVisibility(View.GONE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 7) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.VISIBLE);
                ivCameraIndex4.setVisibility(View.VISIBLE);
                ivCameraIndex5.setVisibility(View.VISIBLE);
                ivCameraIndex6.setVisibility(View.VISIBLE);
                ivCameraIndex7.setVisibility(View.VISIBLE);
                ivCameraIndex8.setVisibility(View.GONE);
            } else if (myCameras.size() == 8) {
                ivPreviousCamera.setVisibility(View.VISIBLE);
                ivNextCamera.setVisibility(View.VISIBLE);

                ivCameraIndex1.setVisibility(View.VISIBLE);
                ivCameraIndex2.setVisibility(View.VISIBLE);
                ivCameraIndex3.setVisibility(View.VISIBLE);
                ivCameraIndex4.setVisibility(View.VISIBLE);
                ivCameraIndex5.setVisibility(View.VISIBLE);
                ivCameraIndex6.setVisibility(View.VISIBLE);
                ivCameraIndex7.setVisibility(View.VISIBLE);
                ivCameraIndex8.setVisibility(View.VISIBLE);
            }

            // The highlighted dot follows the clamped index, so it matches the camera loaded
            // below.
            setSelectedCamera(cameraLayout, currentImageIndex);

            if(title == null) title = "";
            tvTitle.setText(title);
            // The overlay text is the title, a comma, then the camera's second description line.
            tvDescription.setText(title + ", " + my511Camera.getDescription2());
            loadCameraImage(cameraLayout, my511Camera.getUrl(), my511Camera.getId());


            return convertView;
        }

    }

    /**
     * Row count comes from combineRoutes rather than from the data list passed to the super
     * constructor.
     */
    class My511RouteListAdapter extends SimpleAdapter {
        private LayoutInflater l_Inflater;
        Context mContext;

        public My511RouteListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            l_Inflater = LayoutInflater.from(context);
        }

        /**
         * The list shows exactly as many rows as there are combined routes; an empty list shows
         * none.
         */
        public int getCount() {
            return combineRoutes.size();
        }


    }


}
