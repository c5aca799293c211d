package com.rendato.spectrum.app.util.render;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renderer implementation for rendering a localized string.
 */
public class LocalizeRenderer extends DefaultRenderer {

	/**
	 * The tag for this renderer. When this field non-null, then a string tag to
	 * search for is not passed in as a source object, rather it is from here.
	 */
	private String m_tag;

	/*
	 * This map is used to do a reverse lookup because the tag is not know in
	 * this renderer this map is maintained by the use of the getEditableValue
	 * method.
	 */
	private Map<String, String> reverseTagMap;

	/**
	 * Empty constructor.
	 */
	public LocalizeRenderer() {
		m_tag = null;
	}

	/**
	 * Alternate Constructor. Also, used when the renderer is
	 * created internally.
	 * 
	 * @param newTag
	 *            The tag to be passed to the attribute when it is rendered.
	 */
	public LocalizeRenderer(String newTag) {
		// An empty tag counts as no tag, so render uses the source itself as the tag and
		// isEditable returns true.
		if (newTag != null && newTag.length() == 0) {
			newTag = null;
		}
		m_tag = newTag;
	}

	/**
	 * Get a localized string from source object regarded as string tag.
	 * 
	 * @param source
	 *            The source object to compare to.
	 * @param context
	 *            The render context used.
	 * @return The localized string.
	 * @exception RenderException
	 *                The exception is thrown when problems occur.
	 * @see Renderer#render(Object source, RenderContext context)
	 */
	@Override
	public Object render(Object source, RenderContext context) throws RenderException {
		Object renderedObject = source;
		try {
			String messageTag = m_tag;
			if (messageTag == null) {
				// Without a tag the source must be a String. Any other type fails the cast and is
				// rethrown as a RenderException.
				messageTag = (String) source;
			} else {
				// The tag is a MessageFormat pattern with the source text as {0}. For example,
				// "x.{0}" with source 3 gives "x.3", and with a null source it gives "x.null".
				messageTag = MessageFormat.format(m_tag, null == source ? null : source.toString());
			}
			renderedObject = context.getMessage(messageTag);
		} catch (Exception except) {
			// The message key is the class name followed directly by "RENDER_ERROR", with no
			// separator.
			throw new RenderException(LocalizeRenderer.class.getName() + "RENDER_ERROR", context, except);
		}
		return renderedObject;
	}

	/**
	 * Return the class type of the renderer.
	 * 
	 * @param context
	 *            The current context.
	 * @return The class type (Class object) of the renderer.
	 * @see Renderer#getRenderedClass(RenderContext)
	 */
	@Override
	public Class<?> getRenderedClass(RenderContext context) {
		return String.class;
	}

	/**
	 * Check if attribute is editable.
	 * 
	 * @param context
	 *            Current context.
	 * @return True if editable, false if not editable.
	 */
	public boolean isEditable(RenderContext context) {
		return m_tag == null;
	}

	/**
	 * Return the source object.
	 * 
	 * @param context
	 *            Current context.
	 * @param source
	 *            The value that was passed to the source attribute.
	 * @return The source object to be editable
	 * @exception RenderException
	 *                Thrown on error.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getEditableValue(Object source, RenderContext context) throws RenderException {

		// This is a bit of a hack. We process the enumerated list here
		// and create the reverseTagMap. Basically this is because this renderer
		// is odd. You can't do a reverse lookup to get the tag.
		if (source instanceof List) {
			// The map is created once and never cleared, so entries accumulate across calls. When
			// two tags localize to the same text, the later one wins.
			if (reverseTagMap == null) {
				reverseTagMap = new HashMap<String, String>();
			}

			List<String> sourceTagList = (List<String>) source;
			for (int i = 0; i < sourceTagList.size(); i++) {
				String sourceTag = sourceTagList.get(i).toString();
				String messageTag = null == m_tag ? sourceTag : MessageFormat.format(m_tag, sourceTag);
				String text = context.getMessage(messageTag);
				// The caller's list is modified in place: each tag is replaced by its localized
				// text before being recorded for reverse lookup.
				sourceTagList.set(i, text);
				reverseTagMap.put(text, sourceTag);
			}
		} else {
			throw new RenderException("LocalizeRenderer.getEditableValue: source value must be a List", context, null);
		}
		return source;
	}

	/**
	 * Override of Renderer interface method. This method provides a callback to
	 * the renderer to get the "unrendered" value.
	 * 
	 * @param newValue
	 *            The new value (rendered) in the UI.
	 * @param context
	 *            The render context.
	 * @return The unrendered value.
	 * @exception RenderException
	 *                This exception is thrown when conversion problems occur.
	 */
	@Override
	public Object setValue(Object newValue, RenderContext context) throws RenderException {

		// setValue only works after getEditableValue has filled the map. Text not found in the map
		// comes back as null.
		if (reverseTagMap == null) {
			throw new RenderException("LocalizeRenderer.setValue: reverseTagMap is null", context, null);
		}

		if (newValue != null) {
			newValue = reverseTagMap.get(newValue.toString());
		}

		return newValue;
	}

}
