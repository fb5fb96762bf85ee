/*
 * Holds one page of income records. DataCls carries the current page number, the total page count
 * and a list of Income entries. The page fields are ints that read 0 when unset, and the list
 * stays null rather than empty, so callers stepping through pages should check both.
 */
package com.b2b.net.home.commission;

import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  全部收入对应返回类型数据
 */

public class CommissionIncomeListResp extends BaseResponse<CommissionIncomeListResp.DataCls> {
    public static class DataCls{
        /**
         * page and totalPage are not checked against each other here. This class does not fix
         * whether page can exceed totalPage, or whether numbering starts at 0 or 1.
         */
        private int page; //当前页
        private int totalPage; //总页数
        private List<Income> list;
        public void setPage(int page) {
            this.page = page;
        }
        public int getPage() {
            return page;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
        public int getTotalPage() {
            return totalPage;
        }

        public void setList(List<Income> list) {
            this.list = list;
        }
        public List<Income> getList() {
            return list;
        }

        /**
         * Income stores most values as strings, including price, num and lirun, so callers must
         * parse them before doing arithmetic. Only shouru is a float that can be used directly;
         * for example, Float.parseFloat("9.90") yields 9.9f.
         */
        public static class Income{
            private String created_at ;
            private String gp;
            private String id;
            private String lirun; //利润
            private String num;
            private String price;
            /**
             * Because shouru is a primitive float, a missing value reads 0.0f, which cannot be
             * told apart from a real zero income.
             */
            private float shouru; //收入
            private String type;
            private String user_id; //用户id
            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }
            public String getCreated_at() {
                return created_at;
            }

            public void setGp(String gp) {
                this.gp = gp;
            }
            public String getGp() {
                return gp;
            }

            public void setId(String id) {
                this.id = id;
            }
            public String getId() {
                return id;
            }

            public void setLirun(String lirun) {
                this.lirun = lirun;
            }
            public String getLirun() {
                return lirun;
            }

            public void setNum(String num) {
                this.num = num;
            }
            public String getNum() {
                return num;
            }

            public void setPrice(String price) {
                this.price = price;
            }
            public String getPrice() {
                return price;
            }

            public void setShouru(float shouru) {
                this.shouru = shouru;
            }
            public float getShouru() {
                return shouru;
            }

            public void setType(String type) {
                this.type = type;
            }
            public String getType() {
                return type;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
            public String getUser_id() {
                return user_id;
            }
        }
    }
}
