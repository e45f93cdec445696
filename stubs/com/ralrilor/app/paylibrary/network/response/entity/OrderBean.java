// Stand-in for the pay SDK's order entity (a billing service, not rebuilt): the fields FirebaseLog reads.
package com.ralrilor.app.paylibrary.network.response.entity;

public class OrderBean {

    private final int placementType;
    private final String userId;
    private final String productId;
    private final double price;
    private final String orderNum;
    private final String thirdOrderNum;

    public OrderBean(int placementType, String userId, String productId, double price, String orderNum,
            String thirdOrderNum) {
        this.placementType = placementType;
        this.userId = userId;
        this.productId = productId;
        this.price = price;
        this.orderNum = orderNum;
        this.thirdOrderNum = thirdOrderNum;
    }

    public int getPlacementType() {
        return placementType;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public double getPrice() {
        return price;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getThirdOrderNum() {
        return thirdOrderNum;
    }
}
