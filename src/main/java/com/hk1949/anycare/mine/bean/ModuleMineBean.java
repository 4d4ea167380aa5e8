/*
 * A reply model with a list of groups, each holding a description and its detail entries. Fields
 * have getters only, so they are filled by direct field setting such as JSON parsing.
 */
package com.hk1949.anycare.mine.bean;

import java.util.List;

/** The module groups the server shows; each detail is one row or button, named by detailTypeDesc. */
public class ModuleMineBean {
    private List<ObjectListBean> objectList;

    public List<ObjectListBean> getObjectList() {
        return objectList;
    }

    /**
     * One group: its description and its detail entries in reply order.
     */
    public static class ObjectListBean {
        private String groupTypeDesc;
        private List<DetailsBean> details;

        public String getGroupTypeDesc() {
            return groupTypeDesc;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        /**
         * One entry: type description, display name and picture reference, each null when absent
         * from the reply.
         */
        public static class DetailsBean {
            private String detailTypeDesc, detailName, detailPic;

            public String getDetailTypeDesc() {
                return detailTypeDesc;
            }

            public String getDetailName() {
                return detailName;
            }

            public String getDetailPic() {
                return detailPic;
            }
        }
    }
}
