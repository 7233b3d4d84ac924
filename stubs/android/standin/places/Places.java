/*
 * Stand-in data for the Baidu location and search stand-ins, which have no map data and no network:
 * one small table of places, the cities of src/main/assets/province.json (which hold the stores of
 * stubs/server/seed.json). Each city has its province, a rough outline of a few points and its
 * districts, each at the point of its seat; points are the map's (BD-09) latitude and longitude,
 * to about a kilometre. A point lies in the first city whose outline holds it and in that city's
 * nearest district.
 */
package standin.places;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    /** One city: "province|city|outline|district lat,lon;...", outline points "lat,lon;...". */
    private static final String[] TABLE = {
            "北京市|北京市|41.06,116.50;40.75,117.45;40.20,117.50;39.70,116.95;39.44,116.45;39.60,115.75;40.00,115.42;40.45,115.75;40.70,116.00"
                    + "|东城区 39.93,116.42;西城区 39.91,116.37;朝阳区 39.95,116.49;丰台区 39.86,116.29;石景山区 39.91,116.22;海淀区 39.96,116.30;门头沟区 39.94,116.10;房山区 39.75,116.14;"
                    + "通州区 39.91,116.66;顺义区 40.13,116.65;昌平区 40.22,116.23;大兴区 39.73,116.34;怀柔区 40.32,116.63;平谷区 40.14,117.12;密云区 40.38,116.84;延庆区 40.46,115.97",
            "天津市|天津市|40.25,117.25;40.05,117.75;39.55,117.85;39.20,118.06;38.55,117.55;38.65,116.95;39.10,116.70;39.55,116.80;39.85,117.15"
                    + "|和平区 39.12,117.21;河东区 39.13,117.25;河西区 39.11,117.22;南开区 39.14,117.15;河北区 39.15,117.20;红桥区 39.17,117.16;东丽区 39.09,117.31;西青区 39.14,117.01;"
                    + "津南区 38.94,117.36;北辰区 39.22,117.13;武清区 39.38,117.04;宝坻区 39.72,117.31;滨海新区 39.00,117.71;宁河区 39.33,117.83;静海区 38.95,116.97;蓟州区 40.05,117.41",
            "上海市|上海市|31.88,121.20;31.70,121.95;31.25,121.98;30.85,121.95;30.70,121.35;30.75,121.00;31.05,120.90;31.50,121.25"
                    + "|黄浦区 31.23,121.49;徐汇区 31.19,121.44;长宁区 31.22,121.42;静安区 31.23,121.45;普陀区 31.25,121.40;虹口区 31.26,121.51;杨浦区 31.26,121.53;闵行区 31.11,121.38;"
                    + "宝山区 31.41,121.49;嘉定区 31.38,121.27;浦东新区 31.22,121.54;金山区 30.74,121.34;松江区 31.03,121.23;青浦区 31.15,121.12;奉贤区 30.92,121.47;崇明区 31.62,121.40",
            "江苏省|南京市|32.62,118.85;32.35,119.05;32.10,119.24;31.60,119.15;31.23,119.05;31.40,118.75;31.80,118.45;32.05,118.36;32.40,118.50"
                    + "|玄武区 32.05,118.80;秦淮区 32.03,118.79;建邺区 32.00,118.73;鼓楼区 32.07,118.77;浦口区 32.06,118.63;栖霞区 32.10,118.91;雨花台区 31.99,118.78;江宁区 31.95,118.84;"
                    + "六合区 32.32,118.82;溧水区 31.65,119.03;高淳区 31.33,118.89",
            "江苏省|无锡市|31.97,120.15;31.95,120.45;31.60,120.50;31.40,120.50;31.20,120.10;31.12,119.90;31.20,119.53;31.55,119.80;31.75,120.00"
                    + "|锡山区 31.59,120.36;惠山区 31.68,120.30;滨湖区 31.53,120.28;梁溪区 31.57,120.30;新吴区 31.55,120.36;江阴市 31.92,120.28;宜兴市 31.34,119.82",
            "江苏省|苏州市|32.04,120.50;31.85,121.05;31.60,121.33;31.30,121.05;31.00,120.95;30.77,120.90;30.95,120.40;31.40,120.50;31.95,120.45"
                    + "|虎丘区 31.30,120.57;吴中区 31.26,120.63;相城区 31.37,120.64;姑苏区 31.31,120.62;吴江区 31.14,120.65;常熟市 31.65,120.75;张家港市 31.88,120.56;昆山市 31.39,120.98;太仓市 31.46,121.13",
            "江苏省|常州市|32.05,119.85;31.95,120.15;31.60,120.05;31.35,119.60;31.15,119.35;31.45,119.13;31.80,119.35;32.00,119.55"
                    + "|天宁区 31.78,119.97;钟楼区 31.80,119.90;新北区 31.86,119.97;武进区 31.70,119.94;金坛区 31.72,119.60;溧阳市 31.42,119.48",
            "浙江省|杭州市|30.57,119.90;30.45,120.35;30.35,120.72;30.10,120.55;29.80,120.00;29.40,119.60;29.18,118.90;29.50,118.34;30.05,118.85;30.35,119.30"
                    + "|上城区 30.24,120.17;拱墅区 30.32,120.14;西湖区 30.26,120.13;滨江区 30.21,120.21;萧山区 30.18,120.26;余杭区 30.30,120.00;临平区 30.42,120.30;钱塘区 30.32,120.49;"
                    + "富阳区 30.05,119.96;临安区 30.23,119.72;桐庐县 29.80,119.69;淳安县 29.61,119.04;建德市 29.47,119.28",
            "浙江省|宁波市|30.35,121.20;30.10,121.80;29.95,122.27;29.45,122.00;28.85,121.85;29.05,121.50;29.60,121.15;30.00,120.88"
                    + "|海曙区 29.86,121.55;江北区 29.89,121.56;北仑区 29.90,121.84;镇海区 29.95,121.72;鄞州区 29.82,121.55;奉化区 29.66,121.41;象山县 29.48,121.87;宁海县 29.29,121.43;"
                    + "余姚市 30.04,121.15;慈溪市 30.17,121.27",
            "浙江省|温州市|28.60,120.50;28.40,121.15;27.90,121.30;27.40,120.80;27.03,120.40;27.40,119.75;27.80,119.62;28.30,120.05"
                    + "|鹿城区 28.01,120.66;龙湾区 27.93,120.81;瓯海区 27.97,120.64;洞头区 27.84,121.16;永嘉县 28.15,120.69;平阳县 27.66,120.57;苍南县 27.52,120.43;文成县 27.79,120.09;"
                    + "泰顺县 27.56,119.72;瑞安市 27.78,120.66;乐清市 28.11,120.98",
            "浙江省|台州市|29.33,121.05;29.10,121.70;28.70,121.90;28.20,121.45;28.02,121.15;28.40,120.70;28.75,120.28;29.05,120.60"
                    + "|椒江区 28.67,121.44;黄岩区 28.65,121.26;路桥区 28.58,121.37;三门县 29.10,121.40;天台县 29.14,121.01;仙居县 28.85,120.73;温岭市 28.37,121.39;临海市 28.86,121.14;玉环市 28.14,121.23",
            "广东省|广州市|23.93,113.30;23.93,113.95;23.40,114.05;23.10,113.65;22.85,113.60;22.55,113.65;22.70,113.40;23.05,113.20;23.40,112.95"
                    + "|荔湾区 23.13,113.24;越秀区 23.13,113.27;海珠区 23.08,113.32;天河区 23.12,113.36;白云区 23.22,113.28;黄埔区 23.10,113.46;番禺区 22.94,113.38;花都区 23.40,113.22;"
                    + "南沙区 22.80,113.53;从化区 23.55,113.59;增城区 23.26,113.81",
            "广东省|深圳市|22.87,113.75;22.87,114.25;22.75,114.62;22.45,114.62;22.50,114.25;22.50,114.00;22.45,113.88;22.55,113.75"
                    + "|罗湖区 22.55,114.13;福田区 22.52,114.05;南山区 22.53,113.93;宝安区 22.56,113.88;龙岗区 22.72,114.25;盐田区 22.56,114.24;龙华区 22.70,114.04;坪山区 22.69,114.35;光明区 22.75,113.94",
            "广东省|佛山市|23.55,112.85;23.40,113.00;23.10,113.18;22.85,113.35;22.60,113.25;22.65,112.85;23.00,112.40;23.35,112.55"
                    + "|禅城区 23.01,113.12;南海区 23.03,113.14;顺德区 22.80,113.29;三水区 23.16,112.90;高明区 22.90,112.89",
            "广东省|东莞市|23.15,113.62;23.15,114.25;22.87,114.25;22.87,113.75;22.85,113.60|",
            "河南省|郑州市|34.98,113.20;34.90,113.80;34.75,114.23;34.45,114.10;34.27,113.70;34.35,113.10;34.50,112.72;34.85,112.90"
                    + "|中原区 34.75,113.61;二七区 34.72,113.64;管城回族区 34.75,113.68;金水区 34.80,113.66;上街区 34.80,113.29;惠济区 34.87,113.62;中牟县 34.72,114.02;巩义市 34.75,113.02;"
                    + "荥阳市 34.79,113.38;新密市 34.54,113.39;新郑市 34.40,113.74;登封市 34.45,113.05",
            "河南省|洛阳市|35.05,112.10;34.85,112.75;34.55,112.98;34.10,112.70;33.58,112.00;33.70,111.40;34.20,111.13;34.70,111.60"
                    + "|老城区 34.68,112.47;西工区 34.66,112.43;瀍河回族区 34.68,112.50;涧西区 34.66,112.40;偃师区 34.73,112.79;孟津区 34.83,112.44;洛龙区 34.62,112.46",
    };

    private static final List<City> CITIES = new ArrayList<>();

    static {
        for (String row : TABLE) {
            String[] parts = row.split("\\|", -1);
            City city = new City(parts[0], parts[1], points(parts[2]));
            for (String district : parts[3].isEmpty() ? new String[0] : parts[3].split(";")) {
                String[] nameAndPoint = district.split(" ");
                city.districtNames.add(nameAndPoint[0]);
                city.districtSeats.add(points(nameAndPoint[1]).get(0));
            }
            CITIES.add(city);
        }
    }

    /** A city of the table: its province, its name (with "市"), its outline and its districts. */
    public static final class City {
        public final String province;
        public final String name;
        /** The outline's points in order; the last joins the first. */
        public final List<LatLng> outline;
        private final List<String> districtNames = new ArrayList<>();
        private final List<LatLng> districtSeats = new ArrayList<>();

        City(String province, String name, List<LatLng> outline) {
            this.province = province;
            this.name = name;
            this.outline = Collections.unmodifiableList(outline);
        }

        /** The district whose seat is nearest the point; "" for a city without districts. */
        public String districtAt(LatLng point) {
            String nearest = "";
            double best = Double.MAX_VALUE;
            for (int i = 0; i < districtSeats.size(); i++) {
                LatLng seat = districtSeats.get(i);
                double dLat = seat.latitude - point.latitude;
                double dLon = (seat.longitude - point.longitude) * Math.cos(Math.toRadians(point.latitude));
                double d = dLat * dLat + dLon * dLon;
                if (d < best) {
                    best = d;
                    nearest = districtNames.get(i);
                }
            }
            return nearest;
        }

        boolean contains(LatLng point) {
            boolean inside = false;
            for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
                LatLng a = outline.get(i), b = outline.get(j);
                if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                        && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                        / (b.latitude - a.latitude) + a.longitude) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    private Places() {
    }

    /** The city whose outline holds the point, or null. */
    public static City cityAt(LatLng point) {
        for (City city : CITIES) {
            if (city.contains(point)) {
                return city;
            }
        }
        // A point outside every outline in the table gives null. Baidu's reverse geocoding, by
        // contrast, names the city of any point it has map data for.
        return null;
    }

    /** The city of that name, with or without its "市" ("深圳" or "深圳市"), or null. */
    public static City city(String name) {
        for (City city : CITIES) {
            if (city.name.equals(name) || city.name.equals(name + "市")) {
                return city;
            }
        }
        return null;
    }

    private static List<LatLng> points(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String point : text.split(";")) {
            String[] latLon = point.split(",");
            points.add(new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        }
        return points;
    }
}
