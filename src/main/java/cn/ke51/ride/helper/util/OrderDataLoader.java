/*
 * Fetches lists and single records of several order types from two HTTP APIs, getTp3Api and
 * getTp5Api, and reports each result through an Action3 of (success flag, message, data). Callers
 * pass one of the TYPE_ constants; loadList and load switch on it to pick the endpoint and extend
 * the ParamsMaker parameters. Requests go out with enqueue, so results arrive later in the
 * callback, never as a return value. Every failure callback reports false, the fixed text "网络不给力"
 * and null. The class keeps no state beyond its shared instance.
 */
package cn.ke51.ride.helper.util;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.result.GetOrderDetailResult;
import cn.ke51.ride.helper.bean.result.GetOrderListResult;
import cn.ke51.ride.helper.bean.result.LoadOrderDetailResult;
import cn.ke51.ride.helper.bean.result.LoadOrderListResult;
import cn.ke51.ride.helper.interfaces.Action3;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;

import java.util.List;
import java.util.Map;

public class OrderDataLoader {

    /**
     * These values are the keys both switches accept. Any other value throws IllegalStateException
     * before a request is sent. The numbers run 1 to 9 but are not declared in that order.
     */
    public static final int TYPE_PROMOTION = 5;//促销计划单
    public static final int TYPE_LABEL_PRINT = 6;//标签打印单
    public static final int TYPE_CHECK_PRE = 1;//预盘单
    public static final int TYPE_CHECK = 7;//盘点单
    public static final int TYPE_INDENT = 2;//订购单
    public static final int TYPE_PURCHASE = 3;//进货单
    public static final int TYPE_REFUND = 4;//退货单
    public static final int TYPE_WANT = 8;//要货单
    public static final int TYPE_DELIVERY = 9;//配货单

    private OrderDataLoader() {

    }

    /**
     * Created on the first get(); the method is synchronized so concurrent first calls still share
     * one object.
     */
    private static OrderDataLoader instance;

    public static synchronized OrderDataLoader get() {
        if (instance == null) {
            instance = new OrderDataLoader();
        }
        return instance;
    }

    /**
     * Lists orders of one type. page_size is "1000", so up to 1000 rows are asked for in one
     * request. extra may be null; its entries are added after page_size.
     */
    public void loadList(int type, Map<String, String> extra, Action3<Boolean, String, List<Order>> ac) {
        ParamsMap paramsMap = ParamsMaker.get().make("page_size", "1000");
        if (extra != null) {
            paramsMap.putAll(extra);
        }
        switch (type) {
            case TYPE_CHECK_PRE:
                HttpManager.getTp3Api().getPreCheckOrderList(paramsMap).enqueue(new CallbackPro<GetOrderListResult>() {
                    @Override
                    public void success(GetOrderListResult data) {
                        // Every order gets type "预盘", whatever isSucceed returns. A null list
                        // skips the loop and reaches ac as null.
                        List<Order> list = data.list;
                        if (list != null) {
                            for (Order info : list) {
                                info.type = "预盘";
                            }
                        }
                        ac.invoke(data.isSucceed(), data.errmsg, list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_INDENT:
            case TYPE_PURCHASE:
            case TYPE_REFUND:
                // Indent, purchase and refund share one endpoint and differ only by the "type"
                // parameter. The orders this branch returns get no type label, unlike those of the
                // other branches.
                if (TYPE_PURCHASE == type) {
                    paramsMap.put("type", "进货");
                } else if (TYPE_INDENT == type) {
                    paramsMap.put("type", "订货");
                } else if (TYPE_REFUND == type) {
                    paramsMap.put("type", "退货");
                }
                HttpManager.getTp3Api().getPurchaseOrderList(paramsMap).enqueue(new CallbackPro<GetOrderListResult>() {
                    @Override
                    public void success(GetOrderListResult data) {
                        ac.invoke(data.isSucceed(), data.errmsg, data.list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_PROMOTION:
                HttpManager.getTp5Api().loadPromotionList(paramsMap).enqueue(new CallbackPro<LoadOrderListResult>() {
                    @Override
                    public void success(LoadOrderListResult data) {
                        // "促销计划" is set only when isSucceed is true. An unsuccessful reply is
                        // passed on with the list from getList() unlabeled, together with errmsg.
                        boolean succeed = data.isSucceed();
                        List<Order> list = data.getList();
                        if (succeed) {
                            for (Order order : list) {
                                order.type = "促销计划";
                            }
                        }
                        ac.invoke(succeed, data.errmsg, list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_LABEL_PRINT:
                HttpManager.getTp5Api().loadLabelPrintList(paramsMap).enqueue(new CallbackPro<LoadOrderListResult>() {
                    @Override
                    public void success(LoadOrderListResult data) {
                        // Same pattern as promotion: the "标签打印" label is applied only on a
                        // successful reply.
                        boolean succeed = data.isSucceed();
                        List<Order> list = data.getList();
                        if (succeed) {
                            for (Order order : list) {
                                order.type = "标签打印";
                            }
                        }
                        ac.invoke(succeed, data.errmsg, list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_CHECK:
                HttpManager.getTp5Api().getCheckOrderList(paramsMap).enqueue(new CallbackPro<LoadOrderListResult>() {
                    @Override
                    public void success(LoadOrderListResult data) {
                        // This branch labels every order "盘点" before checking isSucceed, and
                        // passes the flag on afterwards.
                        List<Order> list = data.getList();
                        for (Order info : list) {
                            info.type = "盘点";
                        }
                        ac.invoke(data.isSucceed(), data.errmsg, list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_WANT:
                HttpManager.getTp5Api().getDemandOrderList(paramsMap).enqueue(new CallbackPro<LoadOrderListResult>() {
                    @Override
                    public void success(LoadOrderListResult data) {
                        // Demand orders are labeled "要货" only when the reply succeeds.
                        boolean succeed = data.isSucceed();
                        List<Order> list = data.getList();
                        if (succeed) {
                            for (Order order : list) {
                                order.type = "要货";
                            }
                        }
                        ac.invoke(succeed, data.errmsg, list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_DELIVERY:
                HttpManager.getTp5Api().getDeliveryOrderList(paramsMap).enqueue(new CallbackPro<LoadOrderListResult>() {
                    @Override
                    public void success(LoadOrderListResult data) {
                        // Delivery orders are labeled "配货" only when the reply succeeds.
                        boolean succeed = data.isSucceed();
                        List<Order> list = data.getList();
                        if (succeed) {
                            for (Order order : list) {
                                order.type = "配货";
                            }
                        }
                        ac.invoke(succeed, data.errmsg, list);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            default:
                // Thrown from loadList itself, so ac is never called for an unknown type.
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Loads one order by its number, sent as the "no" parameter. Unlike loadList, no type label is
     * set here; ac receives the reply's detail or getOrder() as returned, along with isSucceed and
     * errmsg.
     */
    public void load(int type, String orderNo, Action3<Boolean, String, Order> ac) {
        ParamsMap map = ParamsMaker.get().make("no", orderNo);
        switch (type) {
            case TYPE_CHECK_PRE:
                HttpManager.getTp3Api().getPreCheckOrderDetail(map).enqueue(new CallbackPro<GetOrderDetailResult>() {
                    @Override
                    public void success(GetOrderDetailResult data) {
                        boolean succeed = data.isSucceed();
                        ac.invoke(succeed, data.errmsg, data.detail);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_INDENT:
            case TYPE_PURCHASE:
            case TYPE_REFUND:
                // Same "type" values as in loadList, so list and detail requests for these three
                // types match.
                if (TYPE_PURCHASE == type) {
                    map.put("type", "进货");
                } else if (TYPE_INDENT == type) {
                    map.put("type", "订货");
                } else if (TYPE_REFUND == type) {
                    map.put("type", "退货");
                }
                HttpManager.getTp3Api().getPurchaseOrderDetail(map).enqueue(new CallbackPro<GetOrderDetailResult>() {
                    @Override
                    public void success(GetOrderDetailResult data) {
                        ac.invoke(data.isSucceed(), data.errmsg, data.detail);
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_PROMOTION:
            case TYPE_LABEL_PRINT:
                break;
            case TYPE_CHECK:
                // Check orders use getInventoryOrderDetail on the Tp5 API, while loadList uses
                // getCheckOrderList.
                HttpManager.getTp5Api().getInventoryOrderDetail(map).enqueue(new CallbackPro<LoadOrderDetailResult>() {
                    @Override
                    public void success(LoadOrderDetailResult data) {
                        ac.invoke(data.isSucceed(), data.errmsg, data.getOrder());
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_WANT:
                HttpManager.getTp5Api().getDemandOrderDetail(map).enqueue(new CallbackPro<LoadOrderDetailResult>() {
                    @Override
                    public void success(LoadOrderDetailResult data) {
                        boolean succeed = data.isSucceed();
                        ac.invoke(succeed, data.errmsg, data.getOrder());
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            case TYPE_DELIVERY:
                HttpManager.getTp5Api().getDeliveryOrderDetail(map).enqueue(new CallbackPro<LoadOrderDetailResult>() {
                    @Override
                    public void success(LoadOrderDetailResult data) {
                        ac.invoke(data.isSucceed(), data.errmsg, data.getOrder());
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int responseCode) {
                        ac.invoke(false, "网络不给力", null);
                    }
                });
                break;
            default:
                // As in loadList, an unknown type throws before any request, and ac is not called.
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }
}
