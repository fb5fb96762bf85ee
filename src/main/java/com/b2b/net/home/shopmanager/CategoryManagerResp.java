/*
 * Reply listing the shop's product categories; data wraps one list of Category entries, each
 * holding an id, name, visibility and page style as strings.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 *  店铺分类列表返回类型
 */

public class CategoryManagerResp extends BaseResponse<CategoryManagerResp.CategoriesData> {

    public static class CategoriesData {
        private List<Category> list; // 分类列表

        public void setList(List<Category> list) {
            this.list = list;
        }

        public List<Category> getList() {
            return list;
        }

        /**
         * Serializable, passed to CategorySettingsActivity as a whole. id, is_appear and
         * style_id are numbers kept as text.
         */
        public static class Category implements Serializable {
            /**
             * Every field is a String, so default Java serialization covers Category without
             * custom code.
             */
            private String id; // 分类id
            private String name; // 分类名称
            /**
             * Held as text, so test it with "1".equals(...) rather than a numeric compare.
             */
            private String is_appear; // 是否显示 0隐藏 1显示
            private String style_id; // 分类页样式

            public void setId(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setIs_appear(String is_appear) {
                this.is_appear = is_appear;
            }

            public String getIs_appear() {
                return is_appear;
            }

            public void setStyle_id(String style_id) {
                this.style_id = style_id;
            }

            public String getStyle_id() {
                return style_id;
            }
        }
    }
}
