/*
 * Checks whether three navigation apps are installed, converts coordinates between GCJ02 and the
 * system that gaoDeToBaidu produces, and launches each app with a driving route. Each launch
 * builds that app's URI scheme into an ACTION_VIEW intent limited to the app's package.
 * showBottomDialog is the destination-only entry point: it shows an action sheet with one item per
 * app and either opens the chosen app or shows a toast when it is missing. A start latitude of 0,
 * which the dialog always passes, leaves the start parameters out of the URI.
 */
package com.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.frame.view.ActionSheetDialog;

import org.xutils.x;

public class MapUtils {

    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    public static final String PN_TENCENT_MAP = "com.tencent.map";

    // π * 3000 / 180，用于百度坐标与高德坐标互转
    private static final double X_PI = 52.35987755982988;


    //是否安装高德地图
    public static boolean isGdMapInstalled() {
        return isInstallPackage(PN_GAODE_MAP);
    }

    //是否安装百度地图
    public static boolean isBaiduMapInstalled() {
        return isInstallPackage(PN_BAIDU_MAP);
    }

    //是否安装腾讯地图
    public static boolean isTencentMapInstalled() {
        return isInstallPackage(PN_TENCENT_MAP);
    }

    //根据包名判断各种地图是否安装
    private static boolean isInstallPackage(String packageName) {
        // Uses the application from x.app(), so xUtils must be initialised first; getPackageInfo
        // throws NameNotFoundException for a missing package, which becomes false.
        try {
            return x.app().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 百度坐标转换成高德(国测局GCJ02)坐标.
     *
     * @param bdLat 百度纬度
     * @param bdLon 百度经度
     * @return gg[0], gg[1]: 转换后的坐标
     */
    public static double[] bdToGaoDe(double bdLat, double bdLon) {
        // The result is {longitude, latitude}: index 0 is gg_x from the cosine and index 1 is gg_y
        // from the sine.
        double gg_x = 0.0;
        double gg_y = 0.0;
        // Removes the fixed offset first, then undoes the small radius and angle shifts that
        // gaoDeToBaidu adds.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        gg_x = z * Math.cos(theta);
        gg_y = z * Math.sin(theta);
        double[] gg = {gg_x, gg_y};
        return gg;
    }

    /**
     * 高德(国测局GCJ02)坐标转换成百度坐标.
     *
     * @param ggLat 高德纬度
     * @param ggLon 高德经度
     * @return bb[0], bb[1]: 转换后的坐标
     */
    public static double[] gaoDeToBaidu(double ggLat, double ggLon) {
        double bb_x = 0.0;
        double bb_y = 0.0;
        double x = ggLon;
        double y = ggLat;
        // Example: ggLat 0 and ggLon 0 give z = 0, so the result is {0.006, 0.0065}, just the
        // fixed offset.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        bb_x = z * Math.cos(theta) + 0.0065;
        bb_y = z * Math.sin(theta) + 0.006;
        // Returns {latitude, longitude}, the reverse of bdToGaoDe's order; openBaiDuNavi reads it
        // that way.
        double[] bb = {bb_y, bb_x};
        return bb;
    }

    //打开高德地图应用
    public static void openGaoDeNavi(Context context,double slat, double slon, String sname, double dlat,double dlon,String dname) {
        StringBuilder sb = new StringBuilder();
        sb.append("amapuri://route/plan?sourceApplication=demoapp");
        // A start latitude of exactly 0 counts as no start, so sname, slat and slon are left out;
        // the destination is always sent.
        if(slat != 0){
            sb.append("&sname=");
            sb.append(Uri.encode(sname));
            sb.append("&slat=");
            sb.append(slat);
            sb.append("&slon=");
            sb.append(slon);
        }
        sb.append("&dlat=");
        sb.append(dlat);
        sb.append("&dlon=");
        sb.append(dlon);
        sb.append("&dname=");
        sb.append(Uri.encode(dname));
        sb.append("&dev=0");
        sb.append("&t=0");
        String uri = sb.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(uri));
        // A package-limited intent throws ActivityNotFoundException if the app is missing or can't
        // handle the URI, which is why showBottomDialog checks installation first.
        context.startActivity(intent);
    }

    //打开腾讯地图应用
    public static void openTencentMap(Context context,double slat, double slon, String sname, double dlat,double dlon,String dname) {
        StringBuilder sb = new StringBuilder();
        sb.append("qqmap://map/routeplan?type=drive&policy=0&referer=examplenav");
        if(slat != 0){
            sb.append("&from=");
            sb.append(Uri.encode(sname));
            sb.append("&fromcoord=");
            // The start point is sent as one pair, so 39.9 and 116.4 become fromcoord=39.9,116.4.
            sb.append(slat);
            sb.append(",");
            sb.append(slon);
        }
        sb.append("&to=");
        sb.append(Uri.encode(dname));
        sb.append("&tocoord=");
        sb.append(dlat);
        sb.append(",");
        sb.append(dlon);
        String uri = sb.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_TENCENT_MAP);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    //打开百度地图应用
    public static void openBaiDuNavi(Context context,double slat, double slon, String sname,double dlat,double dlon,String dname) {
        // The GCJ02 destination is converted before the URI is built; bb[0] is latitude and bb[1]
        // longitude.
        double[] bb = MapUtils.gaoDeToBaidu(dlat, dlon);
        double dlat1 = bb[0];
        double dlon1 = bb[1];
        StringBuilder sb = new StringBuilder();
        // The base ends with &, so the origin parameter follows it directly.
        sb.append("baidumap://map/direction?mode=driving&");
        if(slat != 0){
            bb = MapUtils.gaoDeToBaidu(slat, slon);
            double slat1 = bb[0];
            double slon1 = bb[1];
            //起始参数
            sb.append("origin=latlng:");
            sb.append(slat1);
            sb.append(",");
            sb.append(slon1);
            // Each endpoint has the form latlng:lat,lon|name:label, with the label URI-encoded.
            sb.append("|name:");
            sb.append(Uri.encode(sname));
        }
        //目的参数
        sb.append("&destination=latlng:");
        sb.append(dlat1);
        sb.append(",");
        sb.append(dlon1);
        sb.append("|name:");
        sb.append(Uri.encode(dname));
        String uri = sb.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_BAIDU_MAP);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    //提示框显示是否跳转导航
    public static void showBottomDialog(Activity activity,double dlat, double dlon,String dname){
        // Every item passes 0 as the start latitude, so each app gets a destination-only route;
        // the which argument is unused because each item has its own lambda.
        new ActionSheetDialog(activity)
                .builder()
                .addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Blue, (which) -> {
                    if(MapUtils.isGdMapInstalled()){
                        MapUtils.openGaoDeNavi(activity,0,0,null,dlat,dlon,dname);
                    }else{
                        Toast.makeText(activity,"请先安装高德地图",Toast.LENGTH_SHORT).show();
                    }
                })
                .addSheetItem("腾讯地图", ActionSheetDialog.SheetItemColor.Blue, (which) -> {
                    if(MapUtils.isTencentMapInstalled()){
                        MapUtils.openTencentMap(activity,0,0,null,dlat,dlon,dname);
                    }else{
                        Toast.makeText(activity,"请先安装腾讯地图",Toast.LENGTH_SHORT).show();
                    }
                })
                .addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Blue, (which) -> {
                    if(MapUtils.isBaiduMapInstalled()){
                        MapUtils.openBaiDuNavi(activity,0,0,null,dlat,dlon,dname);
                    }else{
                        Toast.makeText(activity,"请先安装百度地图",Toast.LENGTH_SHORT).show();
                    }
                }).show();

    }


}
