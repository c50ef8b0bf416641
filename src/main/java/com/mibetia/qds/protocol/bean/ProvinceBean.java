/*
 * Holds a three-level place hierarchy: each province has an id, a name and a list of cities, and
 * each city has an id, a name and a list of areas. Every level's toString returns its name alone,
 * so any list or picker that renders items through toString shows the plain name.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class ProvinceBean {
    private String id;
    private String name;
    private List<CityBean> city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    /**
     * Returns null when name is unset; the id is left out, so two places with the same name print
     * alike.
     */
    @Override
    public String toString() {
        return name;
    }

    public static class CityBean {
        private String id;
        private String name;
        /**
         * Null until set; code walking from province to city to area needs a null check at each
         * list.
         */
        private List<AreaBean> area;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        public void setArea(List<AreaBean> area) {
            this.area = area;
        }

        @Override
        public String toString() {
            return name;
        }

        public static class AreaBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
