/*
 * Helps a Baidu map screen fit the camera to a stored bound or to the bounding box of points or
 * stores. It also densifies a track by inserting points between far-apart neighbours, drops track
 * points that sit too close together, and computes bearings between coordinates.
 * generateMovePoints picks one of three interpolation routines by a mode constant. The two halving
 * routines recurse until no gap is long enough to split, while the stepping routine reuses two
 * shared static JWD objects as scratch space. The bearing helpers stand alone and use different
 * conventions and units.
 */
package com.fennonor.car.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.fennonor.car.model.CurrentBound;

import java.util.ArrayList;
import java.util.List;

/**
 * Map界面帮助类
 */
public class MapUtil {
    public static final String TAG = "MapUtil";

    /**
     * 显示当前区域
     */
    public static void showMapBounds(BaiduMap baiduMap, CurrentBound bound) {
        // A null or disabled bound leaves the map as it is.
        if (bound != null) {
            if (bound.isEnable()) {
                LatLng sw = new LatLng(bound.getLeftBottomLat(), bound.getLeftBottomLng());
                LatLng ne = new LatLng(bound.getRightTopLat(), bound.getRightTopLng());
                LatLngBounds.Builder build = new LatLngBounds.Builder().include(sw).include(ne);
                // setMapStatus jumps at once, unlike the animated variants below.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(build.build()));
            }
        }
    }

    /**
     * 动画显示区域
     */
    public static void animateBounds(MapView mapView, List<LatLng> points) {
        // Any real point beats these start values. An empty list keeps the start values.
        double maxLat = -90, minLon = 180, minLat = 90, maxLon = -180;
        // Builds the smallest box containing every point, one coordinate at a time.
        for (LatLng point : points) {
            double pointLat = point.latitude;
            double pointLon = point.longitude;
            //计算边界值
            maxLat = Math.max(maxLat, pointLat);
            minLon = Math.min(minLon, pointLon);
            minLat = Math.min(minLat, pointLat);
            maxLon = Math.max(maxLon, pointLon);
        }
        // The north-west corner combines the largest latitude with the smallest longitude, and the
        // south-east corner the reverse, so the two points span the whole box.
        LatLng northWest = new LatLng(maxLat, minLon);
        LatLng southEast = new LatLng(minLat, maxLon);
        MapStatusUpdate statusUpdate =
                MapStatusUpdateFactory.newLatLngBounds(
                        new LatLngBounds.Builder()
                                .include(southEast)
                                .include(northWest)
                                .build());
        mapView.getMap().animateMapStatus(statusUpdate);
    }

    /**
     * Does the same fit as animateBounds, but reads coordinates from the stores' getLat and
     * getLon.
     */
    public static void animateBoundsByEbikeStore(MapView mapView, List<EbikeStore> storeList) {
        double maxLat = -90, minLon = 180, minLat = 90, maxLon = -180;
        for (EbikeStore point : storeList) {
            double pointLat = point.getLat();
            double pointLon = point.getLon();
            //计算边界值
            maxLat = Math.max(maxLat, pointLat);
            minLon = Math.min(minLon, pointLon);
            minLat = Math.min(minLat, pointLat);
            maxLon = Math.max(maxLon, pointLon);
        }
        LatLng northWest = new LatLng(maxLat, minLon);
        LatLng southEast = new LatLng(minLat, maxLon);
        MapStatusUpdate statusUpdate =
                MapStatusUpdateFactory.newLatLngBounds(
                        new LatLngBounds.Builder()
                                .include(southEast)
                                .include(northWest)
                                .build());
        mapView.getMap().animateMapStatus(statusUpdate);
    }

    /**
     * 动画显示区域
     */
    public static void animateBounds(MapView mapView, List<LatLng> points,int width,int height) {
        double maxLat = -90, minLon = 180, minLat = 90, maxLon = -180;
        for (LatLng point : points) {
            double pointLat = point.latitude;
            double pointLon = point.longitude;
            //计算边界值
            maxLat = Math.max(maxLat, pointLat);
            minLon = Math.min(minLon, pointLon);
            minLat = Math.min(minLat, pointLat);
            maxLon = Math.max(maxLon, pointLon);
        }
        LatLng northWest = new LatLng(maxLat, minLon);
        LatLng southEast = new LatLng(minLat, maxLon);
        // The width and height are passed on with the bounds to the map's newLatLngBounds.
        MapStatusUpdate statusUpdate =
                MapStatusUpdateFactory.newLatLngBounds(
                        new LatLngBounds.Builder()
                                .include(southEast)
                                .include(northWest)
                                .build(),width,height);
        mapView.getMap().animateMapStatus(statusUpdate);
    }

    /**
     * Mode values for generateMovePoints; any value other than the first two selects the stepping
     * routine.
     */
    public static final int GENERATE_MOVE_POINTS_PRIORITY_MEMORY = 1;
    public static final int GENERATE_MOVE_POINTS_PRIORITY_CPU = 2;
    public static final int GENERATE_MOVE_POINTS_BEST = 3;

    /**
     * 根据原始点和最小间距生成移动点
     * @param mode GENERATE_MOVE_POINTS_PRIORITY_MEMORY ：每轮在所有间距过大的相邻点间插入中点
     *             GENERATE_MOVE_POINTS_PRIORITY_CPU   ：每次插入一个中点后从插入位置继续
     *             其他值：按最小间距沿两点方向插值
     * @param oriLatLng 原始坐标数组
     * @param minDistence 最小间距,m为单位
     * @return 插值后的坐标数组
     */
    public static ArrayList<LatLng> generateMovePoints(int mode,ArrayList<LatLng> oriLatLng, int minDistence) {
        if (mode == GENERATE_MOVE_POINTS_PRIORITY_MEMORY) {
            return generateMovePointsPriorityMemory(oriLatLng, minDistence);
        }
        if (mode == GENERATE_MOVE_POINTS_PRIORITY_CPU) {
            // A pos of -1 makes the first pass start at index 0 with no prefix copied.
            return generateMovePointsPriorityCpu(oriLatLng, -1, minDistence);
        }
        return generateMovePointsBest(oriLatLng, minDistence);
    }

    /**
     * Splits the first gap that is too long, copies the rest unchanged, and recurses from the
     * split point, so the list is rescanned only from where it changed.
     */
    public static ArrayList<LatLng> generateMovePointsPriorityCpu(ArrayList<LatLng> oriLatLng, int pos, int minDistence) {
        ArrayList<LatLng> resultlatLng = new ArrayList<LatLng>();
        int size = oriLatLng.size();

        int start0 = 0;
        // After a midpoint is inserted at index k, the points before k-1 are copied and scanning
        // restarts at k-1, the left end of the pair just split. With k = 3, indices 0 and 1 are
        // copied and the loop starts at 2.
        if (pos != -1) {
            int end0 = pos - 1;
            if (end0 > 0) {
                resultlatLng.addAll(oriLatLng.subList(0, end0));
            }
            start0 = pos - 1;// subList(start,end) 包含start，不包含end
        }
        boolean insert = false;
        int inserti = 0;
        int i = start0;
        for (; i < size; i++) {
            LatLng point1 = oriLatLng.get(i);
            resultlatLng.add(point1);
            if (i + 1 < size) {
                LatLng point2 = oriLatLng.get(i + 1);
                // A gap is split while half of it is at least minDistence. With minDistence 10, a
                // 30 m gap becomes two 15 m gaps, and those stop because 7.5 < 10. Every final gap
                // is therefore shorter than 2 × minDistence.
                if ((DistanceUtil.getDistance(point1, point2) / 2) >= minDistence) {
                    LatLng newPoint = calculateCenterPoint(point1, point2);
                    resultlatLng.add(newPoint);
                    // This position becomes pos in the recursive call.
                    inserti = resultlatLng.indexOf(newPoint);
                    insert = true;
                    break;
                }
            }
        }
        if (insert) {
            // The untouched tail after point2's index is appended before recursing, so no original
            // point is lost.
            resultlatLng.addAll(oriLatLng.subList(i + 1, size));
            return generateMovePointsPriorityCpu(resultlatLng, inserti, minDistence);
        }
        return resultlatLng;
    }

    /**
     * Each pass inserts a midpoint into every gap that is too long and builds a fresh list. It
     * recurses with that list until a pass inserts nothing, using the same stopping rule as the
     * CPU variant.
     */
    public static ArrayList<LatLng> generateMovePointsPriorityMemory(ArrayList<LatLng> oriLatLng, int minDistence) {
        ArrayList<LatLng> resultlatLng = new ArrayList<LatLng>();
        int size = oriLatLng.size();
        boolean isInsertItem = false;
        int i = 0;
        for (; i < size; i++) {
            LatLng point1 = oriLatLng.get(i);
            resultlatLng.add(point1);
            if (i + 1 < size) {
                LatLng point2 = oriLatLng.get(i + 1);
                if ((DistanceUtil.getDistance(point1, point2) / 2) >= minDistence) {
                    LatLng newPoint = calculateCenterPoint(point1, point2);
                    resultlatLng.add(newPoint);
                    isInsertItem = true;
                }
            }
        }
        if (isInsertItem) {
            return generateMovePointsPriorityMemory(resultlatLng, minDistence);
        }
        return resultlatLng;
    }

    /**
     * Reset through setJWD for every gap, so their values only matter inside one loop iteration.
     */
    static JWD jwdA = new JWD();
    static JWD jwdB = new JWD();
    public static ArrayList<LatLng> generateMovePointsBest(ArrayList<LatLng> oriLatLng, int minDistence) {
        ArrayList<LatLng> resultlatLng = new ArrayList<LatLng>();
        int size = oriLatLng.size();
        for (int i = 0; i < size; i++) {
            LatLng point1 = oriLatLng.get(i);
            resultlatLng.add(point1);
            if (i + 1 < size) {
                LatLng point2 = oriLatLng.get(i + 1);
                // The number of points to insert is the gap length divided by minDistence, rounded
                // down. A 25 m gap with minDistence 10 gets 2 points, at 10 m and 20 m from
                // point1.
                double needInsertDistence = DistanceUtil.getDistance(point1, point2) / minDistence;
                int needInsertCount = (int) needInsertDistence;// 需要插入的点数
                if (needInsertCount > 0) {
                    double distances = minDistence;

                    jwdA.setJWD(point1.longitude,point1.latitude);
                    jwdB.setJWD(point2.longitude,point2.latitude);

                    double angle=JWD.angle(jwdA,jwdB);

                    // Each new point is stepped minDistence further along the same angle from the
                    // previous one. For an exact multiple, such as 30 m over 10 m, the last step
                    // lands at point2's distance.
                    JWD newStart = jwdA;
                    for (int j = 0; j < needInsertCount; j++) {
                        JWD newGeopoint = JWD.GetJWDB(newStart, distances, angle);
                        LatLng newPoint = new LatLng(newGeopoint.m_Latitude, newGeopoint.m_Longitude);
                        resultlatLng.add(newPoint);
                        newStart = newGeopoint;
                    }
                }
            }
        }

        return resultlatLng;
    }

    /**
     * 计算中间点坐标
     */
    public static LatLng calculateCenterPoint(LatLng point1, LatLng point2) {
        // Takes the plain average of the two latitudes and the two longitudes.
        double lat = (point1.latitude + point2.latitude) / 2;
        double lng = (point1.longitude + point2.longitude) / 2;
        return new LatLng(lat, lng);
    }


    /**
     * 过滤轨迹点中的无效点
     * @param point 轨迹点
     * @param distance 过滤的距离，单位：m
     */
    public static ArrayList<LatLng> filtrationInvalidPoint(ArrayList<LatLng> point, int distance) {
        // A null or empty input returns null rather than an empty list.
        if (point != null && point.size() != 0) {
            ArrayList<LatLng> result = new ArrayList<LatLng>();
            int size = point.size();
            result.add(point.get(0));

            // The loop starts at 0, so the first point is compared with itself at distance 0. It
            // is added a second time only when distance is 0 or less.
            for (int i = 0; i < size; i++) {
                LatLng cur = point.get(i);
                LatLng last = result.get(result.size() - 1);
                // A point closer than distance to the last kept point is dropped. With distance 10
                // and points at 0, 4, 8 and 15 m along a line, the 0 and 15 m points remain.
                if (DistanceUtil.getDistance(last, cur) >= distance) {
                    result.add(cur);
                }
            }

            return result;
        }
        // Reached for null or empty input.
        return null;

    }
    /*注：参数为小数，不是GPS特有格式，若为度分格式，参与运算时需换算为小数
*函数功能：给出两地理点经纬度，计算点2相对点1的方位角（度），范围-90到90
*参数：lat_a：地点1纬度；lng_a：地点1经度；lat_b：地点2纬度；lng_b：地点2经度
*/
    public static double gps2d( double lat_a, double lng_a, double lat_b, double lng_b)
    {
        // Converts both latitudes to radians and applies the spherical law of cosines: cosC is the
        // cosine of the central angle between the points.
        double radLatA = lat_a * Math.PI / 180.0;
        double radLatB = lat_b * Math.PI / 180.0;
        double sinProduct = Math.sin(radLatA) * Math.sin(radLatB);
        double cosProduct = Math.cos(radLatA) * Math.cos(radLatB);
        double dLng = lng_b * Math.PI / 180.0 - lng_a * Math.PI / 180.0;
        double cosC = sinProduct + cosProduct * Math.cos(dLng);
        // Recovers the sine from the cosine; it is never negative, which keeps the sign of the
        // result tied to sin(dLng).
        double sinC = Math.sqrt(1.0 - cosC * cosC);
        // asin limits the result to -90..90 degrees, so points east and west map to the sign and
        // front and back are not told apart.
        return Math.asin(Math.cos(radLatB) * Math.sin(dLng) / sinC) * 180.0 / Math.PI;
    }

    /*   函数功能：给出两地理点经纬度，确定点2相对点1的角度(度)
*参数：lat_a：地点1纬度；lng_a：地点1经度；lat_b：地点2纬度；lng_b：地点2经度
*返回值：0到360之间的角度，同位置返回0
*/
    public static double azimuthAngle(double lat_a, double lng_a, double lat_b, double lng_b)
    {
        // Treats degrees as flat x/y offsets and measures the angle counter-clockwise from east.
        double y = lat_b - lat_a;
        double x = lng_b - lng_a;
        double angle = 3 * Math.PI / 2;
        // With equal latitudes, the same point gives 0, a point east gives 0, and a point west
        // gives 180.
        if(lat_b==lat_a){
            if(lng_b==lng_a){
                angle=0;//返回0度，同位置
            }else if(!(lng_b<lng_a)){
                angle=0;
            }else{
                angle=Math.PI;
            }
        }else if(lat_b>lat_a&&lng_b>lng_a){
            // North-east: y = 1 and x = 1 give atan(1), which is 45°.
            angle=Math.atan(y/x);
        }else if(lat_b>lat_a&&lng_b<lng_a){
            // North-west: y = 1 and x = -1 give 90 + 45 = 135°.
            angle=Math.PI/2+Math.atan(-x/y);
        }else if(lat_b<lat_a&&lng_b<lng_a){
            // South-west: y = -1 and x = -1 give 180 + 45 = 225°.
            angle=Math.PI+Math.atan(y/x);
        }else if(lat_b<lat_a&&lng_b>lng_a){
            // South-east: y = -1 and x = 1 give 270 + 45 = 315°.
            angle=3*Math.PI/2+Math.atan(x/-y);
        }else{
            // Reached when the longitudes are equal but the latitudes differ; north gives 90 and
            // south gives 270.
            angle=(lat_b>lat_a)?Math.PI/2:3*Math.PI/2;
        }
        return angle*180/Math.PI;//转换为角度
    }
    /**
     * 根据点1与点2的经纬度（弧度）计算1,2两点间的角度
     */
    public static double angleFromCoordinate(double lat1, double lng1, double lat2, double lng2) {
        // Inputs are in radians. atan2 yields the great-circle initial bearing, measured clockwise
        // from north, in -π..π.
        double dRotateAngle = Math.atan2(Math.sin(lng2 - lng1) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
        // Adding 360 before the modulo maps negative bearings into 0..360.
        dRotateAngle = (Math.toDegrees(dRotateAngle) + 360) % 360;
        // Subtracting from 360 turns the clockwise bearing counter-clockwise. A bearing of 90
        // gives 270, and a bearing of 0 gives 360, not 0.
        return 360 - dRotateAngle;
    }


}
