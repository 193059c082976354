/*
 * Reuses StateModel's request and parsing, and sends only the first-page and more-page results to
 * LifePresenter instead of StatePresenter.
 */
package model;

import beans.StateBeans;

import java.util.List;

import presenter.LifePresenter;

/**
 * 生活列表：请求与解析同 StateModel，结果交给 LifePresenter
 */
public class LifeModel extends StateModel {

    @Override
    protected void setList(List<StateBeans> list, int page) {
        LifePresenter.setList(list, page);
    }

    @Override
    protected void setMoreList(List<StateBeans> list, int page) {
        LifePresenter.setMoreList(list, page);
    }
}
