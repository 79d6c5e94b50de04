/*
 * Three-level place tree: each province entry holds its cities, and each city holds its counties
 * as plain strings. There are only getters, so values come from parsing the asset.
 */
package com.calmeto.smartclient.bean;

import java.util.List;

/**
 * The province / city / county tree of the city.json asset.
 */
public class CityBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String name;
        private List<City> city;

        public String getName() {
            return name;
        }

        public List<City> getCity() {
            return city;
        }

        public static class City {
            private String name;
            /**
             * County names only; there is no deeper level.
             */
            private List<String> county;

            public String getName() {
                return name;
            }

            public List<String> getCounty() {
                return county;
            }
        }
    }
}
