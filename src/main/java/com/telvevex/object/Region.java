/*
 * Models a node of a province, city and district hierarchy and turns JSON arrays from location
 * replies into lists of nodes, with one static parser per level and key layout. Only
 * parseProvincesWithCities builds two levels, attaching each province's cities as children and
 * setting hasChildren. Static fields hold selection and default values shared by the whole
 * process; setSelectedProvince and setSelectedCity write them, and getSelectedCity reads the city.
 */
package com.telvevex.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region represents a geographic region like a city, district or town
 *
 */
public class Region {

    int regionId;
    String name;
    ArrayList<Region> children;

    /**
     * These start at 0; in this class only hasChildren is ever changed, and only to 1 by
     * parseProvincesWithCities.
     */
    int zoneCode = 0;
    int hasChildren = 0;
    int postCode = 0;
    int flag = 0;

    public static int getSelectedCity() {
        return selectedCity;
    }

    /**
     * Static, so one selection is shared by all Regions and all callers; each value stays 0 until
     * a setter changes it.
     */
    private static int selectedProvince = 0;
    private static int selectedCity = 0;
    private static int selectedDistrict = 0;
    private static int defaultProvince = 0;
    private static String defaultCity = "北京市";


    /**
     * Reads "province_id" and "name" with strict getters: a null array throws
     * NullPointerException, and a missing key or non-integer id throws JSONException. Children
     * stay null.
     */
    public static List<Region> parseProvinces(JSONArray ja) throws JSONException {
        List<Region> resultRegions = new ArrayList<Region>();
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            Region r = new Region();
            JSONObject jo = ja.getJSONObject(i);

            r.setRegionId(jo.getInt("province_id"));
            r.setName(jo.getString("name"));
            resultRegions.add(r);
        }
        return resultRegions;
    }

    public static void setSelectedProvince(int code) {
        Region.selectedProvince = code;
    }


    /**
     * Unlike parseProvinces, a null array yields an empty list, and names come from
     * "province_name".
     */
    public static ArrayList<Region> parseProvincesWithCities(JSONArray ja) throws JSONException {
        ArrayList<Region> resultRegions = new ArrayList<Region>();
        if (ja != null) {
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                Region r = new Region();
                JSONObject jo = ja.getJSONObject(i);

                r.setRegionId(jo.getInt("province_id"));
                r.setName(jo.getString("province_name"));

                // hasChildren becomes 1 whenever "citys" is present, even when its value is not an
                // array; parseCities then gets null and returns an empty list.
                if (jo.has("citys")) {
                    r.setHasChildren(1);
                    JSONArray citys = jo.optJSONArray("citys");
                    ArrayList<Region> children = Region.parseCities(citys);
                    r.setChildren(children);
                }

                resultRegions.add(r);
            }
        }
        return resultRegions;
    }

    public static void setSelectedCity(int code) {
        Region.selectedCity = code;
    }

    /**
     * Reads "city_id" and "city_name"; a null array gives an empty list, and returned cities have
     * no children.
     */
    public static ArrayList<Region> parseCities(JSONArray ja) throws JSONException {
        ArrayList<Region> resultRegions = new ArrayList<Region>();

        if (ja != null) {
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                Region r = new Region();
                JSONObject jo = ja.getJSONObject(i);

                r.setRegionId(jo.getInt("city_id"));
                r.setName(jo.getString("city_name"));
                resultRegions.add(r);
            }
        }
        return resultRegions;
    }

    /**
     * Same strict pattern as parseProvinces but keyed by "district_id"; a null array throws
     * NullPointerException.
     */
    public static List<Region> parseDistricts(JSONArray ja) throws JSONException {
        List<Region> resultRegions = new ArrayList<Region>();
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            Region r = new Region();
            JSONObject jo = ja.getJSONObject(i);
            r.setRegionId(jo.getInt("district_id"));
            r.setName(jo.getString("name"));
            resultRegions.add(r);
        }
        return resultRegions;
    }

    /**
     * Also reads cities, but takes "name" instead of "city_name" and lacks the null check of
     * parseCities.
     */
    public static List<Region> parseCityNames(JSONArray ja) throws JSONException {
        List<Region> resultRegions = new ArrayList<Region>();
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            Region r = new Region();
            JSONObject jo = ja.getJSONObject(i);
            r.setRegionId(jo.getInt("city_id"));
            r.setName(jo.getString("name"));
            resultRegions.add(r);
        }
        return resultRegions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(ArrayList<Region> children) {
        this.children = children;
    }

    public ArrayList<Region> getChildren() {
        return this.children;
    }

    public int getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(int hasChildren) {
        this.hasChildren = hasChildren;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int id) {
        this.regionId = id;
    }

    public String getName() {
        return name;
    }


}
