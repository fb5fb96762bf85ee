/*
 * Models a response payload as a nested tree. ExampleResp fixes BaseResponse's type argument to
 * ExampleInfo, which holds a total count and a list of ShopInfo records; each ShopInfo may point
 * to one FullInfo and one GroupInfo. The classes declare getters only, with no constructors or
 * setters. Every field therefore keeps its Java default (null, or 0 for the numeric primitives)
 * unless it is assigned from outside these methods. Data flows one way: from the filled objects to
 * callers through the getters.
 */
package com.b2b.net.exampleResp;

import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 * Extends BaseResponse with ExampleInfo as its type argument, so the payload type is fixed here
 * rather than at each place the response is used.
 */
public class ExampleResp extends BaseResponse<ExampleResp.ExampleInfo> {
    public static class ExampleInfo{
        /**
         * total is a separate int and is not derived from shop_list. Nothing here keeps it equal
         * to the list's size, and it reads 0 when never set.
         */
        private int total;
        /**
         * shop_list stays null, not empty, when never assigned, so callers must check for null
         * before iterating.
         */
        private List<ShopInfo>shop_list;

        public int getTotal() {
            return total;
        }

        /**
         * Returns the stored list reference itself, not a copy, so any change a caller makes to
         * the list shows up in this object.
         */
        public List<ShopInfo> getShop_list() {
            return shop_list;
        }

        /**
         * ShopInfo holds one shop entry. Apart from full_arr and c_group, every field is a String,
         * including prices, counts and flags.
         */
        public static class ShopInfo{

            private String id;
            private String cat_id_last;
            private String cat_id_first;
            private String cat_id_sec;
            private String name;
            private String supplier_id;
            private String is_album_per_color;
            private String free_shipping;
            private String free_shipping_piece;
            private String shipping_fee_billing_type;
            private String status;
            private String submit_from;
            /**
             * Numeric values such as price arrive as text, so callers must parse them. For
             * example, Double.parseDouble("12.50") gives 12.5, while a null or non-numeric value
             * makes the parse throw.
             */
            private String price;
            private String price_on_tag;
            private String old_price;
            private String purchase_price;
            private String stock_num;
            private String pic;
            private String gp;
            private String price_id;
            private String photo_color_id;
            private String ship_province;
            private String number;
            /**
             * Flag-like fields such as is_del and is_lock are Strings rather than booleans. Tests
             * against them compare text, and a null value must be handled before calling equals on
             * it.
             */
            private String is_del;
            private String is_lock;
            private String refuse_reason;
            private String free_mail_money;
            private String width;
            private String height;
            private String is_repair;
            /**
             * create_time and create_time2 are separate strings. Nothing here converts or relates
             * them, so any parsing into dates is left to the caller.
             */
            private String create_time;
            private String create_time2;
            private String template_id;
            private String first_pass_time;
            private String mul_template_id;
            private String p_percent;
            private String forbid_time;
            private String sale;
            private String sale_increasement;
            private String sex;
            private String start_time;
            private String subsite_id;
            private String subsite_purchase_price;
            private String subsite_percent;
            /**
             * full_arr is a nested FullInfo object rather than a string, and it stays null when
             * absent. getFull_arr() must be null-checked before reading full, cut or fulltype.
             */
            private FullInfo full_arr;
            private String product_id;
            private String discount;
            private String discountPrice;
            private String order;
            /**
             * c_group is also a nested object that may be null. Unlike the string fields around
             * it, its GroupInfo carries typed int and long values.
             */
            private GroupInfo c_group;
            private String isdouble;
            private String isavctive_full;

            public String getId() {
                return id;
            }

            public String getCat_id_last() {
                return cat_id_last;
            }

            public String getCat_id_first() {
                return cat_id_first;
            }

            public String getCat_id_sec() {
                return cat_id_sec;
            }

            public String getName() {
                return name;
            }

            public String getSupplier_id() {
                return supplier_id;
            }

            public String getIs_album_per_color() {
                return is_album_per_color;
            }

            public String getFree_shipping() {
                return free_shipping;
            }

            public String getFree_shipping_piece() {
                return free_shipping_piece;
            }

            public String getShipping_fee_billing_type() {
                return shipping_fee_billing_type;
            }

            public String getStatus() {
                return status;
            }

            public String getSubmit_from() {
                return submit_from;
            }

            public String getPrice() {
                return price;
            }

            public String getPrice_on_tag() {
                return price_on_tag;
            }

            public String getOld_price() {
                return old_price;
            }

            public String getPurchase_price() {
                return purchase_price;
            }

            public String getStock_num() {
                return stock_num;
            }

            public String getPic() {
                return pic;
            }

            public String getGp() {
                return gp;
            }

            public String getPrice_id() {
                return price_id;
            }

            public String getPhoto_color_id() {
                return photo_color_id;
            }

            public String getShip_province() {
                return ship_province;
            }

            public String getNumber() {
                return number;
            }

            public String getIs_del() {
                return is_del;
            }

            public String getIs_lock() {
                return is_lock;
            }

            public String getRefuse_reason() {
                return refuse_reason;
            }

            public String getFree_mail_money() {
                return free_mail_money;
            }

            public String getWidth() {
                return width;
            }

            public String getHeight() {
                return height;
            }

            public String getIs_repair() {
                return is_repair;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getCreate_time2() {
                return create_time2;
            }

            public String getTemplate_id() {
                return template_id;
            }

            public String getFirst_pass_time() {
                return first_pass_time;
            }

            public String getMul_template_id() {
                return mul_template_id;
            }

            public String getP_percent() {
                return p_percent;
            }

            public String getForbid_time() {
                return forbid_time;
            }

            public String getSale() {
                return sale;
            }

            public String getSale_increasement() {
                return sale_increasement;
            }

            public String getSex() {
                return sex;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getSubsite_id() {
                return subsite_id;
            }

            public String getSubsite_purchase_price() {
                return subsite_purchase_price;
            }

            public String getSubsite_percent() {
                return subsite_percent;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getDiscountPrice() {
                return discountPrice;
            }

            public String getOrder() {
                return order;
            }

            public String getIsdouble() {
                return isdouble;
            }

            public String getIsavctive_full() {
                return isavctive_full;
            }

            public String getDiscount() {
                return discount;
            }

            public GroupInfo getC_group() {
                return c_group;
            }

            public FullInfo getFull_arr() {
                return full_arr;
            }

            /**
             * GroupInfo mixes types: start_time and end_time are strings, while status is an int
             * and systime a long. Any comparison between systime and the two times first needs the
             * strings parsed into the same unit.
             */
            public static class GroupInfo{
                private String start_time;
                private String end_time;
                /**
                 * status is a primitive int, so an absent value reads as 0 and cannot be told
                 * apart from an explicit 0.
                 */
                private int status;
                /**
                 * systime is a long, so it can hold values past int's maximum of 2147483647.
                 */
                private long systime;

                public String getStart_time() {
                    return start_time;
                }

                public String getEnd_time() {
                    return end_time;
                }

                public int getStatus() {
                    return status;
                }

                public long getSystime() {
                    return systime;
                }
            }

            /**
             * FullInfo holds three independent strings and no logic. Any arithmetic on full or cut
             * requires parsing them first, and each reads null when unset.
             */
            public static class FullInfo{
                private String full;
                private String cut;
                private String fulltype;

                public String getFull() {
                    return full;
                }

                public String getCut() {
                    return cut;
                }

                public String getFulltype() {
                    return fulltype;
                }
            }

        }
    }


}
