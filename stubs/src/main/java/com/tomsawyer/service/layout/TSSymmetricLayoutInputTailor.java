// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.service.layout;

import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;

public class TSSymmetricLayoutInputTailor extends TSLayoutInputTailor {
    public TSSymmetricLayoutInputTailor(TSEAllOptionsServiceInputData data) { super(data); }
    public void setComponentConstantSpacing(double d) { data.setOption("symmetric.componentConstantSpacing", d); }
    public void setComponentProportionalSpacing(double d) { data.setOption("symmetric.componentProportionalSpacing", d); }
}
