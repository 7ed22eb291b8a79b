/*
 * Holds a product's promotional sale and cost prices as strings and decides whether each is active
 * now. isOnSale checks the sale price against start and end times given to the second, and
 * isOnSaleCost checks the cost price against day-only dates. The getters turn the price strings
 * into floats through DecimalUtil.trim. Both checks return false when the price or either bound is
 * empty, or when a bound fails to parse.
 */
package cn.ke51.ride.helper.bean.model;

import android.text.TextUtils;

import cn.ke51.ride.helper.util.DecimalUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromotionPro {
    public String proid;
    public String sku_no;
    public String price;	    // 售价
    public String promotion_price_start_time;
    public String promotion_price_end_time;
    public String promotion_cost_price;	    //特价采购价
    public String promotion_cost_price_start_date;     //特价开始时间(年-月-日)
    public String promotion_cost_price_end_date;       //特价结束时间(同上)
    public String cost_price;
    public String original_price;

    public boolean isOnSale() {
        try {
            if (TextUtils.isEmpty(price)) {
                return false;
            }
            String start = promotion_price_start_time;
            String end = promotion_price_end_time;
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                Date now = new Date();
                // A new formatter on each call avoids sharing SimpleDateFormat, which is not
                // thread-safe; unparseable text raises ParseException, which the catch below turns
                // into not on sale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // now < start 没开始
                if (simpleDateFormat.parse(start).after(now)) return false;
                // now > end 已结束
                if (simpleDateFormat.parse(end).before(now)) return false;
            } else {
                // 无时间段
                return false;
            }
            // This point is reached only when now lies within both bounds; both ends are
            // inclusive, since equal times are neither after nor before now.
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isOnSaleCost() {
        try {
            if (TextUtils.isEmpty(promotion_cost_price)) {
                return false;
            }
            // A start day parses to its midnight, so the offer begins at the start of that day.
            String start = promotion_cost_price_start_date;
            String end = promotion_cost_price_end_date;
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                Date now = new Date();
                // Day-only values parse to midnight, so the end date is compared with today's date
                // and the offer holds through its last day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // now < start 没开始
                if (simpleDateFormat.parse(start).after(now)) return false;
                // now > end 已结束
                if (simpleDateFormat.parse(end).before(simpleDateFormat.parse(simpleDateFormat.format(now)))) return false;
            } else {
                // 无时间段
                return false;
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public float getPromotionPrice() {
        return DecimalUtil.trim(price);
    }

    public float getPromotionCostPrice() {
        return DecimalUtil.trim(promotion_cost_price);
    }
}
