/*
 * Shows one transfer plan step by step. The caller passes the whole search response as JSON in
 * "param" and the chosen plan's position in "index". The chosen plan is copied into the local
 * RouteInfo/NextStation/LineInfo model. At the same time stationList is built so that entry i is
 * the station where leg i is boarded. The screen is then filled top to bottom: a start row, then
 * for each leg its indented line rows followed by a transfer or terminus row. Tapping a line row
 * opens LineInfoActivity for that line at its boarding station.
 */
package com.ixmerio.smartbus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.util.Utils;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.net.ResponseRouteInfo;

import java.util.ArrayList;

//换乘方案详情
public class RouteInfoActivity extends OFActivity{

    /**
     * Legs of the plan in travel order, one NextStation per leg.
     */
    public class RouteInfo{
        ArrayList<NextStation> routeList = new ArrayList<>();
    }
    /**
     * One leg: the station shown after its lines as the transfer point or terminus, and every line
     * listed for riding that leg.
     */
    public class NextStation{
        String stationName;//站名
        ArrayList<LineInfo> lineList = new ArrayList<>();//经过线路
    }
    public class LineInfo{
        String lineName;//线路名
        String time;//首末班时间
        String stations;//经过站数
    }

    LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> stationList = new ArrayList<String>();
        String param = getIntent().getStringExtra("param");
        // A missing "index" falls back to 0, the first plan.
        int id = getIntent().getIntExtra("index" , 0);
        ResponseRouteInfo responseRouteInfo = JsonUtil.getObjectFromJson(param, ResponseRouteInfo.class);
        // The index must lie inside routelist, or get throws; the caller passes a list position
        // built in routelist order.
        ResponseRouteInfo.RouteItem routeItem = responseRouteInfo.result.routelist.get(id);
        final RouteInfo info = new RouteInfo();

        stationList.clear();
        // The start station goes in first so that each leg's end station shifts one place right.
        // With start A and legs ending at B and C, stationList is [A, B, C]: leg 0 is boarded at A
        // and leg 1 at B.
        stationList.add(routeItem.startStationName);

        for(int j = 0 ; j< routeItem.list.size() ; j++){
            ResponseRouteInfo.OneStationItem oneStationItem = routeItem.list.get(j);

            NextStation nextStation = new NextStation();
            nextStation.stationName = oneStationItem.stationName;

            stationList.add(nextStation.stationName);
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

        setContentView(R.layout.activity_routeinfo);
        OFNavigationBar nav = (OFNavigationBar)findViewById(R.id.oFNavigationBar1);
        nav.setTitle("换乘详情");
        nav.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container = (LinearLayout)findViewById(R.id.container);

        LayoutInflater inflater = LayoutInflater.from(this);
        //起点站信息
        LinearLayout startStation = (LinearLayout)inflater.inflate(R.layout.row_route_station, null);
        TextView tv_station = (TextView)startStation.findViewById(R.id.station);
        tv_station.setText("起点站:"+routeItem.startStationName);
        tv_station.setTextColor(Color.argb(255, 22, 180, 50));
        container.addView(startStation);

        // The 20dp indent is converted to pixels once and reused for every line row.
        int margsLeft = Utils.dip2px(this, 20);

        for(int i = 0 ; i<info.routeList.size() ; i++){
            NextStation nextStation = info.routeList.get(i);

            for(int j = 0 ; j< nextStation.lineList.size() ; j++){
                final LineInfo lineInfo = nextStation.lineList.get(j);
                LinearLayout cell_line = (LinearLayout)inflater.inflate(R.layout.row_route_line, null);

                // Line rows get the left margin so they sit indented under the station rows
                // between them.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margsLeft, 0, 0, 0);    //左,上,右,下
                container.addView(cell_line, lp );

                TextView tv_line = (TextView)cell_line.findViewById(R.id.lineName);
                TextView tv_time = (TextView)cell_line.findViewById(R.id.time);
                TextView xline = (TextView)cell_line.findViewById(R.id.xline);

                //最后一条线路隐藏横线
                if(j==nextStation.lineList.size()-1)xline.setVisibility(View.GONE);
                else xline.setVisibility(View.VISIBLE);

                // Shows the line name with the number of stops on this leg, for example
                // "L1(途径5站)".
                tv_line.setText(lineInfo.lineName+"(途径"+lineInfo.stations+"站)");
                tv_time.setText("首末班时间:"+lineInfo.time);

                // i changes with each pass of the loop, so its value is copied into a final
                // variable that the click listener can capture.
                final int index = i;
                cell_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(RouteInfoActivity.this, LineInfoActivity.class);
                        i.putExtra("lineName", lineInfo.lineName);
                        // index is at most routeList.size()-1 while stationList has one more
                        // entry, so the lookup stays in range and yields the station where this
                        // leg starts.
                        String boardingStation = stationList.get(index);
                        i.putExtra("stationName", boardingStation);
                        Log.e("==", lineInfo.lineName + "  " + boardingStation);
                        startActivity(i);
                    }
                });
            }

            //换乘点信息 或者 终点站信息
            LinearLayout cell_station = (LinearLayout)inflater.inflate(R.layout.row_route_station, null);
            TextView tv_station1 = (TextView)cell_station.findViewById(R.id.station);
            container.addView(cell_station);

            String station="";
            // Only the last leg ends at the destination and gets the red terminus label. Every
            // earlier leg's station is labelled as a transfer, in light blue.
            if(i==info.routeList.size()-1){
                station="终点站:"+nextStation.stationName;
                tv_station1.setTextColor(Color.RED);
            } else {
                station="换乘站:"+nextStation.stationName;
                tv_station1.setTextColor(Color.argb(255, 125, 176, 255));
            }
            tv_station1.setText(station);
        }
    }

}
