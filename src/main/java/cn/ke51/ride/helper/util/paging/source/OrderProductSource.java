/*
 * Loads the product lines of one order into a paging list, choosing the backend endpoint by the
 * Chinese order-type label given at construction. The PagingSource base calls execLoad, which
 * sends one asynchronous request for that type. The response's quantity fields are copied into the
 * Product fields the list shows, and the products and a total go back through the base callback.
 * Network failures report a fixed message. If a setGetOrderAction listener is set, the stocktake,
 * demand, delivery and pre-check types also pass it the order header from the response.
 */
package cn.ke51.ride.helper.util.paging.source;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetOrderDetailResult;
import cn.ke51.ride.helper.bean.result.LoadOrderDetailResult;
import cn.ke51.ride.helper.bean.result.PagingData;
import cn.ke51.ride.helper.interfaces.Action;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderProductSource extends PagingSource<Product> {

    /**
     * Must be one of the switch labels in execLoad, or loading throws IllegalStateException.
     */
    private final String mOrderType;
    private final String mOrderNo;
    /**
     * Optional; set it before the first refresh so the first response's order header reaches it.
     */
    private Action<Order> mGetOrderAction;

    public void setGetOrderAction(Action<Order> getOrderAction) {
        mGetOrderAction = getOrderAction;
    }

    public OrderProductSource(String orderType, String orderNo) {
        mOrderType = orderType;
        mOrderNo = orderNo;
    }

    @Override
    public boolean canLoadMore() {
        // Only the "盘点" (stocktake) type pages. For every other type the base ignores loadMore, so
        // they only ever request page 1.
        return mOrderType.equals("盘点");
    }

    @Override
    public void execLoad(final boolean loadMore, int page, final Callback<Product> callback) {
        // Used by the paged tp5 requests and the pre-check request; the purchase-type request
        // below sends only the order number.
        HashMap<String, String> params = new HashMap<>();
        params.put("_page", page + "");
        params.put("_page_size", defLoadSize() + "");
        params.put("no", mOrderNo);
        switch (mOrderType) {
            case "订货":
            case "进货":
            case "退货":
                // Purchase, restock and return orders share one endpoint keyed by "no", which
                // returns the whole order with its product list in one response.
                HttpManager.getTp3Api().getPurchaseOrderDetail(map("no", mOrderNo)).enqueue(new CallbackPro<GetOrderDetailResult>() {
                    @Override
                    public void success(GetOrderDetailResult data) {
                        if (data.isSucceed()) {
                            Order order = data.detail;
                            List<Product> products = new ArrayList<>();
                            if (order != null) {
                                products = order.prolist;
                                if (products != null) {
                                    for (Product product : products) {
                                        // Products are changed in place so the list shows the line
                                        // amount as the quantity and the line price as the cost.
                                        product.num = product.amount;
                                        product.cost_price = product.price;
                                    }
                                }
                            }
                            // The response is not paged, so the list size serves as the total and
                            // the base marks the list complete at once. A null prolist gives total
                            // 0, and the base then keeps its previous data.
                            callback.onSuc(products, products == null ? 0 : products.size());
                        } else {
                            callback.onErr(data.errmsg);
                        }
                    }

                    // Left empty; only the typed success overload above reports to the callback.
                    @Override
                    public void success(BaseResult data) {
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType type, int httpCode) {
                        // type and httpCode are ignored; every failure reports the same "网络不给力"
                        // message.
                        callback.onErr("网络不给力");
                    }

                });
                break;
            case "盘点":
                // The stocktake request carries the page and page size, and pagingData.total is
                // the server's full count, so the base can tell when the last page has arrived.
                HttpManager.getTp5Api().getInventoryOrderDetail(params).enqueue(new CallbackPro<LoadOrderDetailResult>() {
                    @Override
                    public void success(LoadOrderDetailResult data) {
                        if (data.isSucceed()) {
                            PagingData pagingData = data.getPagingData();
                            List<Product> products = pagingData.data;
                            // The header goes to the action on every page, load-more pages
                            // included.
                            if (mGetOrderAction != null && data.getOrder() != null) {
                                mGetOrderAction.invoke(data.getOrder());
                            }

                            if (products != null) {
                                for (Product product : products) {
                                    // Book stock comes from curr_stock and the counted quantity
                                    // from pd_stock, the same mapping the pre-check branch uses.
                                    product.stock = product.curr_stock;
                                    product.num = product.pd_stock;
                                }
                            }
                            callback.onSuc(products, pagingData.total);
                        } else {
                            callback.onErr(data.errmsg);
                        }
                    }

                    @Override
                    public void success(BaseResult data) {
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType type, int httpCode) {
                        callback.onErr("网络不给力");
                    }

                });
                break;
            case "要货":
                HttpManager.getTp5Api().getDemandOrderDetail(params).enqueue(new CallbackPro<LoadOrderDetailResult>() {
                    @Override
                    public void success(LoadOrderDetailResult data) {
                        if (data.isSucceed()) {
                            PagingData pagingData = data.getPagingData();
                            List<Product> products = pagingData.data;
                            if (products != null) {
                                for (Product product : products) {
                                    // Demand lines show the requested amount as the quantity.
                                    product.num = product.amount;
                                }
                            }
                            if (mGetOrderAction != null && data.getOrder() != null) {
                                mGetOrderAction.invoke(data.getOrder());
                            }
                            callback.onSuc(products, pagingData.total);
                        } else {
                            callback.onErr(data.errmsg);
                        }
                    }

                    @Override
                    public void success(BaseResult data) {
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType type, int httpCode) {
                        callback.onErr("网络不给力");
                    }

                });
                break;
            case "配货":
                HttpManager.getTp5Api().getDeliveryOrderDetail(params).enqueue(new CallbackPro<LoadOrderDetailResult>() {
                    @Override
                    public void success(LoadOrderDetailResult data) {
                        if (data.isSucceed()) {
                            PagingData pagingData = data.getPagingData();
                            List<Product> products = pagingData.data;
                            if (mGetOrderAction != null && data.getOrder() != null) {
                                mGetOrderAction.invoke(data.getOrder());
                            }
                            // Delivery lines are passed on without any field mapping.
                            callback.onSuc(products, pagingData.total);
                        } else {
                            callback.onErr(data.errmsg);
                        }
                    }

                    @Override
                    public void success(BaseResult data) {
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType type, int httpCode) {
                        callback.onErr("网络不给力");
                    }

                });
                break;
            case "预盘":
                HttpManager.getTp3Api().getPreCheckOrderDetail(params).enqueue(new CallbackPro<GetOrderDetailResult>() {
                    @Override
                    public void success(GetOrderDetailResult data) {
                        // Starting from an empty list means a successful response with no detail
                        // reports zero items, which clears the list on refresh. A null prolist
                        // instead reports null.
                        List<Product> products = new ArrayList<>();
                        if (data.isSucceed()) {
                            Order order = data.detail;
                            if (order != null) {
                                // The header is handed over before the products are mapped or
                                // reported.
                                if (mGetOrderAction != null) {
                                    mGetOrderAction.invoke(order);
                                }
                                products = order.prolist;
                                if (products != null) {
                                    for (Product product : products) {
                                        // 系统盘点数 -> 账面数；自填写 -> 实际数
                                        product.stock = product.curr_stock;
                                        product.num = product.pd_stock;
                                    }
                                }
                            }
                            callback.onSuc(products, products == null ? 0 : products.size());
                        } else {
                            callback.onErr(data.errmsg);
                        }
                    }

                    @Override
                    public void success(BaseResult data) {
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType type, int httpCode) {
                        callback.onErr("网络不给力");
                    }

                });
                break;
            case "促销计划":
            case "标签打印":
                // These types send no request and never call callback, so the base stays in its
                // loading state and ignores later refresh and loadMore calls.
                break;
            default:
                // The exception reaches whoever called refresh or loadMore, after the base has
                // already marked itself as loading.
                throw new IllegalStateException("Unexpected value: " + mOrderType);
        }
    }

}
