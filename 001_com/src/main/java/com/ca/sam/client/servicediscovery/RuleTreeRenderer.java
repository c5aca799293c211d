/*
 * Renders each rules tree cell with an icon, label and tooltip chosen by the node's type, issue
 * count and, for the root, the model's load state. Two static helpers turn relationship semantics
 * and type names into localized text through a shared type repository, and the cell renderer uses
 * them to build the rule tooltips. Format strings come from the resource manager, keyed either by
 * fixed names or by enum constant names. A single renderer instance is reused for every cell, so
 * each call sets its text and tooltip again.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class RuleTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 320L;
	/**
	 * Icons are static, so they are loaded once when the class loads and are shared by every
	 * renderer instance.
	 */
	private static ImageIcon iconRoot = ImageMap.getImage("com/rendato/spectrum/app/topo/images/globalCollections.png");
	private static ImageIcon iconFolder = ImageMap
			.getImage("com/rendato/spectrum/app/topo/images/globalCollectionsFolder.png");
	private static ImageIcon iconSubFolder = ImageMap
			.getImage("com/rendato/spectrum/app/topo/images/defaultFolder.png");
	private static ImageIcon iconRule = ImageMap.getImage("com/ca/sam/client/images/cell_service_green.png");
	private static ImageIcon iconRuleWarn = ImageMap.getImage("com/ca/sam/client/images/cell_service_red.png");
	private static ImageIcon iconTarget = ImageMap.getImage("com/ca/sam/client/images/cell_diamond_green.png");
	private static ImageIcon iconTargetWarn = ImageMap.getImage("com/ca/sam/client/images/cell_diamond_red.png");
	/**
	 * The default repository is resolved once and serves both static localize methods.
	 */
	private static TypeRepository s_typeRepo = TypeRepository.Context.getDefaultRepository();

	/**
	 * Maps applicable semantic names to a more readable, localized form.
	 * 
	 * @param strSemantic
	 *            Semantic name.
	 * @return String Display phrase.
	 */
	public static String localizeSemanticName(String strSemantic) {
		// A null name yields the empty string, not null.
		String strPhrase = "";
		if (null != strSemantic) {
			// The repository relationship type wins first, then the one internal key with its
			// fixed phrase, and anything else is returned unchanged, so an unknown name such as
			// "foo" displays as "foo".
			USMRelationshipType relType = s_typeRepo.getRelationshipType(strSemantic);
			if (null != relType) {
				strPhrase = ResourceManager.getString(relType.getI18nKeySSA());
			} else if (strSemantic.equals("SOI_SD_INTERNAL_SAME_AS_ORIGIN")) {
				strPhrase = ResourceManager.getString(UnmanagedRelationshipEditOrigSemantic.class, "same_as_dscvred");
			} else {
				strPhrase = strSemantic;
			}
		}
		return strPhrase;
	}

	/**
	 * Maps type names to a localized display form.
	 * 
	 * @param strType
	 *            Type name.
	 * @return String Display type name.
	 */
	public static String localizeTypeName(String strType) {
		// As with semantics, null gives an empty string and a type the repository does not know is
		// shown by its raw name.
		String strPhrase = "";
		if (null != strType) {
			USMType usmType = s_typeRepo.getType(strType);
			strPhrase = (null == usmType) ? strType : ResourceManager.getString(usmType.getI18nKeySSAType());
		}
		return strPhrase;
	}

	public RuleTreeRenderer() {
		// Uses the same color key as the browse tree's background, so unselected cells blend into
		// the tree.
		setBackgroundNonSelectionColor(ColorMap.getColor("light_background_color"));
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean bHasFocus) {
		// Passing an empty string keeps the superclass from using the value's toString as the
		// label; non-RuleNode values therefore render with no text.
		super.getTreeCellRendererComponent(tree, "", sel, expanded, leaf, row, bHasFocus);

		if (value instanceof RuleNode) {
			RulesTreeModel model = (RulesTreeModel) tree.getModel();
			RuleNode node = (RuleNode) value;
			// A positive count is shown as its number, and zero falls back to a localized "none"
			// phrase; this string fills the last argument of every rule tooltip format.
			int issueCnt = node.getTopoIssueCount();
			String issueWrn = (issueCnt > 0) ? String.valueOf(issueCnt) : ResourceManager.getString(getClass()
					.getPackage().getName()
					+ ".topo_warn_none");
			RuleNode.NODE_TYPE nodeType = node.getType();
			String nodeText = "";
			// A null tooltip reaches setToolTipText for the plain folder branch, which clears any
			// tooltip left from a previous cell.
			String ttipText = null;

			if (nodeType == RuleNode.NODE_TYPE.ROOT) {
				setIcon(iconRoot);
				// Root's label summarizes the model's load state.
				RulesTreeModel.LOAD_STATE loadState = model.getLoadState();
				String strSuffix = "";
				// A suffix is built only once the model is ready. Changed plus warnings uses the
				// two-argument format with both phrases, while either one alone uses the
				// one-argument format. Neither leaves the suffix empty.
				if (loadState.isReady()) {
					boolean bHasWarnings = (model.getIssueCount() > 0);
					boolean bWasChanged = loadState.isChanged();
					if (bWasChanged || bHasWarnings) {
						if (bWasChanged && bHasWarnings) {
							strSuffix = ResourceManager.formatString(getClass(), "sfx.format2",
									new Object[] { ResourceManager.getString(getClass(),
											"sfx." + loadState.name()),
											ResourceManager.getString(getClass(), "sfx.warn") });
						} else if (bWasChanged) {
							strSuffix = ResourceManager.formatString(getClass(), "sfx.format1",
									new Object[] { ResourceManager.getString(getClass(),
											"sfx." + loadState.name()) });
						} else {
							strSuffix = ResourceManager.formatString(getClass(), "sfx.format1",
									new Object[] { ResourceManager.getString(getClass(), "sfx.warn") });
						}
					}
				}
				// The root label's format key is the load state's constant name, with the suffix
				// as its only argument.
				nodeText = MessageFormat.format(ResourceManager.getString(getClass(), loadState.name()),
						strSuffix);
				ttipText = nodeText;
			} else if (nodeType == RuleNode.NODE_TYPE.RULE_AUTO_REL) {
				setIcon((issueCnt == 0) ? iconTarget : iconTargetWarn);
				// The cast assumes a node of this type always carries a Relationship rule; any
				// other rule class would throw ClassCastException here.
				Relationship rel = (Relationship) node.getRule();
				String sem = localizeSemanticName(rel.getSemantic());
				String src = localizeTypeName(rel.getSource().getClassName());
				String tgt = localizeTypeName(rel.getTarget().getClassName());
				ttipText = ResourceManager.formatString(getClass(), "ar_ttip_fmt", new Object[] { sem,
						src, tgt, issueWrn });
				nodeText = node.getComparableLabel();
			} else if (nodeType == RuleNode.NODE_TYPE.GENERIC_RULE_AUTO_REL) {
				setIcon((issueCnt == 0) ? iconTarget : iconTargetWarn);
				// Same layout as the plain relationship branch, but with the generic relationship
				// class and its own tooltip format key.
				GenericRelationship rel = (GenericRelationship) node.getRule();
				String sem = localizeSemanticName(rel.getSemantic());
				String src = localizeTypeName(rel.getSource().getClassName());
				String tgt = localizeTypeName(rel.getTarget().getClassName());
				ttipText = ResourceManager.formatString(getClass(), "gr_ttip_fmt", new Object[] { sem,
						src, tgt, issueWrn });
				nodeText = node.getComparableLabel();
			} else if (nodeType == RuleNode.NODE_TYPE.RULE_DYN_GRP) {
				setIcon((issueCnt == 0) ? iconTarget : iconTargetWarn);
				// The group tooltip takes the group name, semantic, target type and issue text.
				// The label is only the localized target type.
				DynamicGroup group = (DynamicGroup) node.getRule();
				String nam = group.getGroupName();
				String rel = localizeSemanticName(group.getSemantic());
				String tgt = localizeTypeName(group.getTarget().getClassName());
				ttipText = ResourceManager.formatString(getClass(), "ds_ttip_fmt",
						new Object[] { nam, rel, tgt, issueWrn });
				nodeText = localizeTypeName(((DynamicGroup) node.getRule()).getTarget().getClassName());
			} else if (nodeType == RuleNode.NODE_TYPE.RULE_UNMANAGED_REL) {
				setIcon((issueCnt == 0) ? iconTarget : iconTargetWarn);
				// The tooltip is built like the other relationship branches, and the label ends as
				// the node's comparable label.
				UnscopedRelationship rel = (UnscopedRelationship) node.getRule();
				String sem = localizeSemanticName(rel.getSemantic());
				String src = localizeTypeName(rel.getSource().getClassName());
				String tgt = localizeTypeName(rel.getTarget().getClassName());
				ttipText = ResourceManager.formatString(getClass(), "un_ttip_fmt", new Object[] { sem,
						src, tgt, issueWrn });
				nodeText = localizeTypeName(((UnscopedRelationship) node.getRule()).getTarget().getClassName());
				nodeText = node.getComparableLabel();
			} else {
				// Child count comes from the tree's model. It is shown only when there is more
				// than one child, so a single child leaves the count argument empty.
				Integer cnt = tree.getModel().getChildCount(node);
				if (cnt > 1) {
					nodeText = ResourceManager.formatString(getClass(), "count_fmt", new Object[] { cnt });
				}
				// Each grouping type formats its label with a key equal to the node type's name.
				// Rule and relationship name nodes turn red when they carry issues, while
				// relationship groups always use the sub-folder icon.
				if (nodeType == RuleNode.NODE_TYPE.GROUP_NAME) {
					setIcon((0 == issueCnt) ? iconRule : iconRuleWarn);
					ttipText = ResourceManager.formatString(getClass(), "dsgn_ttip_fmt",
							new Object[] { issueWrn });
					nodeText = ResourceManager.formatString(getClass(), nodeType.name(), new Object[] {
							node.getRule(), nodeText });
				} else if (nodeType == RuleNode.NODE_TYPE.GROUP_REL) {
					setIcon(iconSubFolder);
					ttipText = ResourceManager.formatString(getClass(), "dsgr_ttip_fmt",
							new Object[] { issueWrn });
					nodeText = ResourceManager.formatString(getClass(), nodeType.name(), new Object[] {
							localizeSemanticName(node.getRule().toString()), nodeText });
				} else if (nodeType == RuleNode.NODE_TYPE.REL_NAME) {
					setIcon((0 == issueCnt) ? iconRule : iconRuleWarn);
					ttipText = ResourceManager.formatString(getClass(), "arrn_ttip_fmt",
							new Object[] { issueWrn });
					nodeText = ResourceManager.formatString(getClass(), nodeType.name(), new Object[] {
							node.getComparableLabel(), nodeText });
				} else if (nodeType == RuleNode.NODE_TYPE.GENERIC_REL_NAME) {
					setIcon((0 == issueCnt) ? iconRule : iconRuleWarn);
					ttipText = ResourceManager.formatString(getClass(), "grrn_ttip_fmt",
							new Object[] { issueWrn });
					nodeText = ResourceManager.formatString(getClass(), nodeType.name(), new Object[] {
							node.getComparableLabel(), nodeText });
				} else {
					// Any remaining node type gets the folder icon, no tooltip and a label made
					// only from its count.
					setIcon(iconFolder);
					nodeText = ResourceManager.formatString(getClass(), nodeType.name(),
							new Object[] { nodeText });
				}
			}
			// Text and tooltip are applied for every RuleNode type after exactly one branch has
			// set them.
			setText(nodeText);
			setToolTipText(ttipText);
		}
		// Returns the shared renderer component itself, as DefaultTreeCellRenderer does.
		return this;
	}
}
