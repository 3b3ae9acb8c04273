/*
 * Searches for transfer plans between the start and end station names passed in the intent, and
 * lists one summary row per plan. onCreate sets up the bar and list and sends the searchRoute
 * request. The reply arrives in networkSuccess or networkError. networkSuccess copies each plan of
 * the response into resultStationData, which backs ResultListAdapter. Tapping a row re-serialises
 * the stored response and hands it to RouteInfoActivity with the row position. The position works
 * as an index there because resultStationData is filled in routelist order. The right bar button
 * saves the station pair as a favourite.
 */
package com.ixmerio.smartbus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.CheckUtil;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.FavRouteInfo;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseRouteInfo;

import java.util.ArrayList;

//查询路线
public class RouteListActivity extends OFActivity{
    /**
     * List of plan summaries, backed by resultAdapter.
     */
    ListView listResult;
    ResultListAdapter resultAdapter;
    /**
     * One RouteInfo per plan, in the server's routelist order. Entries are appended, so list
     * positions match routelist indices.
     */
    ArrayList<RouteInfo> resultStationData = new ArrayList<RouteInfo>();
    /**
     * The last parsed reply, kept so that a row click can pass the full response on to the detail
     * screen.
     */
    ResponseRouteInfo responseRouteInfo;
    /**
     * Start from "" so the fields hold a string before the intent is read.
     */
    String startStationName = "";
    String endStationName = "";

    public class RouteInfo{
        ArrayList<NextStation> routeList = new ArrayList<>();
    }
    public class NextStation{
        String stationName;//站名
        ArrayList<LineInfo> lineList = new ArrayList<>();//经过线路
    }
    public class LineInfo{
        String lineName;//线路名
        String time;//首末班时间
        String stations;//经过站数
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routelist);

        Intent intent = getIntent();
        startStationName = intent.getStringExtra("startStationName");
        endStationName = intent.getStringExtra("endStationName");

        // Names that CheckUtil.stringisEmpty flags are replaced by "". Later use in the favourite
        // and in the request then sees an empty string.
        if(CheckUtil.stringisEmpty(startStationName))startStationName="";
        if(CheckUtil.stringisEmpty(endStationName))endStationName="";

        OFNavigationBar nav = (OFNavigationBar)findViewById(R.id.oFNavigationBar1);
        nav.setTitle("换乘方案");
        nav.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nav.setRightBtnText(" 收藏 ");
        nav.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A favourite is only the start/end name pair. No route data is stored.
                FavRouteInfo info = new FavRouteInfo();
                info.startStationName = startStationName;
                info.endStationName = endStationName;
                // Duplicates are detected through the list's contains. A new pair is inserted at
                // position 0, so the newest comes first, and is then persisted with
                // saveFavRouteData.
                if(MyApplication.getFavRouteData().contains(info)){
                    Toast.makeText(RouteListActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
                } else {
                    MyApplication.getFavRouteData().list.add(0, info);
                    MyApplication.saveFavRouteData();
                    Toast.makeText(RouteListActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //换乘方案列表
        listResult = (ListView)findViewById(R.id.listResult);
        resultAdapter = new ResultListAdapter(this);
        listResult.setAdapter(resultAdapter);
        listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes straight from the list, so it indexes resultStationData, and
                // through it responseRouteInfo.result.routelist.
                RouteInfo info = resultAdapter.getItem(position);
                if(info!=null){
                    // The whole response is sent rather than one plan. RouteInfoActivity parses it
                    // again and picks the plan at "index".
                    String param = JsonUtil.getJsonFromObject(responseRouteInfo);

                    Intent i = new Intent(RouteListActivity.this, RouteInfoActivity.class);
                    i.putExtra("param", param);
                    i.putExtra("index", position);
                    startActivity(i);
                }
            }
        });

        // The reply class and tag go with the request. The parsed object comes back as msg.obj in
        // networkSuccess, and failures come back in networkError.
        startNetwork(PackageData.searchRoute(startStationName, endStationName), ResponseRouteInfo.class, "ResponseRouteInfo");
    }

    @Override
    public void networkSuccess(NetworkMessage msg) {
        // Stored before any check, so a later row click serialises whatever arrived last.
        responseRouteInfo = (ResponseRouteInfo)msg.obj;
        // A missing parsed object is treated like a network failure and offers a retry.
        if(responseRouteInfo==null){
            showDialog("获取数据失败");
        } else {
            // A null error field marks success. Otherwise the server's message is shown in a
            // dialog without retry.
            if(responseRouteInfo.error==null){
                // Each plan goes through the same conversion as in RouteInfoActivity: legs, then
                // each leg's lines with name, first/last bus time and stop count.
                for(int i = 0 ; i<responseRouteInfo.result.routelist.size() ; i++){
                    ResponseRouteInfo.RouteItem routeItem = responseRouteInfo.result.routelist.get(i);
                    RouteInfo info = new RouteInfo();
                    for(int j = 0 ; j< routeItem.list.size() ; j++){
                        ResponseRouteInfo.OneStationItem oneStationItem = routeItem.list.get(j);

                        NextStation nextStation = new NextStation();
                        nextStation.stationName = oneStationItem.stationName;

                        for(int k = 0 ; k<oneStationItem.lineInfo.size() ; k++){
                            ResponseRouteInfo.LineInfos lineInfos = oneStationItem.lineInfo.get(k);

                            LineInfo line = new LineInfo();
                            line.lineName = lineInfos.lineName;
                            line.time = lineInfos.time;
                            line.stations = lineInfos.stations;

                            nextStation.lineList.add(line);
                        }
                        info.routeList.add(nextStation);
                    }
                    resultStationData.add(info);
                }

                // The adapter reads resultStationData directly, so it must be told the size has
                // changed.
                resultAdapter.notifyDataSetChanged();
            } else {
                showServerErrorDialog(responseRouteInfo.error.message);
            }
        }
    }

    @Override
    public void networkError(NetworkMessage msg) {
        // Network failures share the retry dialog with the null-response case.
        showDialog(msg.error);
    }

    /**
     * Offers "重试", which resends the same searchRoute request, or "返回", which closes the screen.
     */
    public void showDialog(String message) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("加载失败")
                .setMessage(message)
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {  //重试按钮
                    public void onClick(DialogInterface dialog, int which) {
                        startNetwork(PackageData.searchRoute(startStationName, endStationName), ResponseRouteInfo.class, "ResponseRouteInfo");
                    }
                })
                .setPositiveButton("返回",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        ad.show();
    }
    /**
     * Used when the server answers with an error. Only "返回" is offered, because the same query
     * would be rejected again.
     */
    public void showServerErrorDialog(String message) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("查询失败")
                .setMessage(message)
                .setPositiveButton("返回",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        ad.show();
    }
    /**
     * Adapter over resultStationData that renders each plan as a compact list of legs.
     */
    private class ResultListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ResultListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return resultStationData.size();
        }

        @Override
        public RouteInfo getItem(int position) {
            return resultStationData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView, so every pass rebuilds the row's content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_route, null);
            }
            LinearLayout container = (LinearLayout)convertView.findViewById(R.id.container);
            TextView tv_number = (TextView)convertView.findViewById(R.id.num);
            // Plans are numbered from 1 for display, so position 0 shows "1".
            tv_number.setText(""+(position+1));

            // A recycled row still holds the previous plan's leg cells, which must be removed
            // before new ones are added.
            container.removeAllViews();

            RouteInfo info = getItem(position);

            for(int i = 0 ; i<info.routeList.size() ; i++){
                LinearLayout cell = (LinearLayout)inflater.inflate(R.layout.row_route_cell, null);

                TextView tv_station = (TextView)cell.findViewById(R.id.station);
                TextView tv_lines = (TextView)cell.findViewById(R.id.lines);

                container.addView(cell);

                NextStation nextStation = info.routeList.get(i);

                // Alternative lines for a leg are joined with "/", with no trailing separator.
                // Lines L1 and L2 give "L1/L2".
                StringBuffer lines = new StringBuffer();
                for(int j = 0 ; j< nextStation.lineList.size() ; j++){
                    LineInfo lineInfo = nextStation.lineList.get(j);
                    lines.append(lineInfo.lineName);
                    if(j!=nextStation.lineList.size()-1)lines.append("/");
                }

                // A one-leg plan needs no transfer. It reads "直达 乘L1" and hides the station line.
                if(info.routeList.size()==1){
                    tv_lines.setText("直达 "+"乘"+lines.toString());
                    ((View)tv_station.getParent()).setVisibility(View.GONE);
                } else {
                    // For a three-leg plan the cells read "乘 L1 / 至 B", then "换乘 L2 / 至 C", then
                    // "换乘 L3". The last station line is hidden because that station is the
                    // destination the user searched for.
                    if (i == 0) {
                        tv_lines.setText("乘 " + lines.toString());
                        tv_station.setText("至 " + nextStation.stationName);
                    } else if (i == info.routeList.size() - 1) {
                        tv_lines.setText("换乘 " + lines.toString());
                        ((View) tv_station.getParent()).setVisibility(View.GONE);
                    } else {
                        tv_lines.setText("换乘 " + lines.toString());
                        tv_station.setText("至 " + nextStation.stationName);
                    }
                }

            }

            return convertView;
        }
    }
}
