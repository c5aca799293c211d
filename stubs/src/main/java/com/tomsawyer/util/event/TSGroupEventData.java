// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.util.event;

import java.util.ArrayList;
import java.util.List;

public class TSGroupEventData extends TSEventData {
    private final List<Object> dataList = new ArrayList<Object>();
    public void add(TSEventData data) { dataList.add(data); }
    @SuppressWarnings("unchecked")
    public <T> List<T> getDataList() { return (List<T>) new ArrayList<Object>(dataList); }
}
