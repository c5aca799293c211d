/*
 * A combo-box entry that pairs a type ID with a match type. Its display text is built once in the
 * constructor from a resource pattern chosen by the match type, filled with the type's localized
 * name, and toString returns that text so the combo shows it.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.util.resource.ResourceManager;

class TableTypeComboItem {
  public TableTypeComboItem(int iTypeID, TypeRepository typeRepo, NotebookTablePanel.MATCH_TYPE matchType) {
    m_iType = iTypeID;
    m_matchType = matchType;
    USMType usmType = typeRepo.getType(m_iType);
    // Only SOI and REC have their own patterns; any other match type, including null, falls
    // through to the "NotebookTypeOth" pattern.
    if (NotebookTablePanel.MATCH_TYPE.SOI == matchType)
      m_strText = NotebookTablePanel.fmtStr("NotebookTypeSoi", ResourceManager.getString(usmType.getI18nKeySSAType()));
    else if (NotebookTablePanel.MATCH_TYPE.REC == matchType)
      m_strText = NotebookTablePanel.fmtStr("NotebookTypeRec", ResourceManager.getString(usmType.getI18nKeySSAType()));
    else
      m_strText = NotebookTablePanel.fmtStr("NotebookTypeOth", ResourceManager.getString(usmType.getI18nKeySSAType()));
  }

  public String toString() { return m_strText; }
  
  int m_iType;
  String m_strText;
  NotebookTablePanel.MATCH_TYPE m_matchType;
}
