package com.galmevio.shifu.domain.model.iiko.pojo;

/** iiko order body; only its delivery address is used by the app. */
public class PostOrderToIiko {
    public static class Address {
        public String city;
        public String street;
        public String home;
        public String entrance;
        public String floor;
        public String apartment;
    }
}
