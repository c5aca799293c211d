/*
 * Static helpers that combine renderers for param configurations: two renderers are chained so the
 * second works on the output of the first, and a select configuration becomes a renderer that
 * picks one of its case renderers. ChainRenderer sends rendered values forward through the pair
 * and edited values back in reverse order. SelectRenderer evaluates the case tests again on every
 * call against the render context's evaluation context, so the chosen case can differ from one
 * call to the next. Attribute lists of combined renderers are merged with union.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the renderers of &lt;param&gt; configurations.
 */
public class RendererHelper {

  private RendererHelper() {
  }

  /**
   * A renderer that renders with first, then renders that result with second. Either may be null,
   * giving the other.
   */
  public static Renderer composeRenderers(Renderer first, Renderer second) {
    // When both are null the result is null; when one is missing, the other argument itself is
    // returned, not a wrapper.
    if (first == null) {
      return second;
    }
    if (second == null) {
      return first;
    }
    return new ChainRenderer(first, second);
  }

  /**
   * The renderer of a param configuration, or null when it has none.
   */
  public static Renderer newRenderer(ParamConfig paramConfig, EvaluationContext evaluationContext) {
    return (paramConfig != null) ? paramConfig.getRenderer() : null;
  }

  /**
   * A renderer that renders the chosen case of the select configuration, after the given
   * renderer (which may be null).
   */
  public static Renderer newSelectRenderer(Renderer renderer, SelectConfig selectConfig,
                                           EvaluationContext evaluationContext) {
    // With a null renderer this is just the SelectRenderer on its own.
    return composeRenderers(renderer, new SelectRenderer(selectConfig));
  }

  /**
   * Keeps the order and entries of a, then appends each entry of b not yet present: a=[1,2],
   * b=[2,3] gives [1,2,3]. A null list counts as empty, and the result is never null.
   */
  private static List<Integer> union(List<Integer> a, List<Integer> b) {
    List<Integer> list = new ArrayList<Integer>();
    if (a != null) {
      list.addAll(a);
    }
    if (b != null) {
      for (Integer i : b) {
        if (!list.contains(i)) {
          list.add(i);
        }
      }
    }
    return list;
  }

  /**
   * Renders with first, then renders that result with second. Editing goes back through second,
   * then first.
   */
  private static class ChainRenderer implements Renderer {
    private Renderer first;
    private Renderer second;

    ChainRenderer(Renderer first, Renderer second) {
      this.first = first;
      this.second = second;
    }

    public Object render(Object source, RenderContext context) throws RenderException {
      // The second renderer sees the first one's output, not the source.
      return second.render(first.render(source, context), context);
    }

    public boolean isEditable(RenderContext context) {
      // Editing has to pass back through both renderers, so both must allow it.
      return first.isEditable(context) && second.isEditable(context);
    }

    public Object setValue(Object newValue, RenderContext context) throws RenderException {
      // Reverse order: second turns the edited value back into the first renderer's output form,
      // then first turns that into a source value.
      return first.setValue(second.setValue(newValue, context), context);
    }

    public Class getRenderedClass(RenderContext context) {
      // The final output comes from second, so its class is the one reported.
      return second.getRenderedClass(context);
    }

    public List<Integer> getRefAttrList() throws RenderException {
      return union(first.getRefAttrList(), second.getRefAttrList());
    }

    public List<Integer> getDirectRefAttrList() throws RenderException {
      return union(first.getDirectRefAttrList(), second.getDirectRefAttrList());
    }

    public Object getEditableValue(Object source, RenderContext context) throws RenderException {
      // Second is asked for its editable value of what first renders from the source.
      return second.getEditableValue(first.render(source, context), context);
    }
  }

  /**
   * Renders the source with the content of the first case whose test is true in the context's
   * evaluation context; null when no case applies.
   */
  private static class SelectRenderer implements Renderer {
    private SelectConfig select;

    SelectRenderer(SelectConfig select) {
      this.select = select;
    }

    private Renderer choose(RenderContext context) throws RenderException {
      for (int i = 0; i < select.getCaseCount(); i++) {
        ExpressionNode test = select.getTest(i);
        try {
          // A null test is the default and always matches; only a Boolean TRUE result selects a
          // case, so null or any other value moves on to the next case.
          if (test == null || Boolean.TRUE.equals(test.evaluate(context.getEvaluationContext()))) {
            return select.getContent(i).getRenderer();
          }
        }
        catch (Exception e) {
          throw new RenderException("<select> test " + test, context, e);
        }
      }
      // No case matched and there is no default.
      return null;
    }

    public Object render(Object source, RenderContext context) throws RenderException {
      Renderer r = choose(context);
      return (r != null) ? r.render(source, context) : null;
    }

    public boolean isEditable(RenderContext context) {
      try {
        Renderer r = choose(context);
        return r != null && r.isEditable(context);
      }
      catch (RenderException e) {
        // A test that throws makes the value read-only instead of failing the caller.
        return false;
      }
    }

    public Object setValue(Object newValue, RenderContext context) throws RenderException {
      Renderer r = choose(context);
      // With no case, the edited value is passed on unchanged.
      return (r != null) ? r.setValue(newValue, context) : newValue;
    }

    public Class getRenderedClass(RenderContext context) {
      try {
        Renderer r = choose(context);
        return (r != null) ? r.getRenderedClass(context) : Object.class;
      }
      catch (RenderException e) {
        return Object.class;
      }
    }

    public List<Integer> getRefAttrList() throws RenderException {
      List<Integer> list = null;
      for (int i = 0; i < select.getCaseCount(); i++) {
        // Every case is collected, whichever would apply, because the choice depends on the render
        // context and is not known here.
        list = union(list, new ArrayList<Integer>(ExpressionUtils.getAttributeSet(select.getTest(i))));
        Renderer r = select.getContent(i).getRenderer();
        if (r != null) {
          list = union(list, r.getRefAttrList());
        }
      }
      // A select with no cases gives an empty list.
      return (list != null) ? list : new ArrayList<Integer>();
    }

    public List<Integer> getDirectRefAttrList() throws RenderException {
      return getRefAttrList();
    }

    public Object getEditableValue(Object source, RenderContext context) throws RenderException {
      Renderer r = choose(context);
      // With no case, the source itself is the editable value.
      return (r != null) ? r.getEditableValue(source, context) : source;
    }
  }
}
