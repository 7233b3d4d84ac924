/*
 * Category answer that nests its list one level down, in page; it has no BaseResp state or
 * message.
 */
package com.dalbetia.rkserverapi.resp;

public class CategoryResp {

    private CategoryPage page;

    public CategoryPage getPage() {
        return page;
    }

    public void setPage(CategoryPage page) {
        this.page = page;
    }
}
