/*
 * Holder for article rows; it reuses every view lookup of its base holder.
 */
package com.hm.holder;

import android.view.View;

public class ArticlesViewHolder extends BasicPraViewHolder {

  public ArticlesViewHolder(View itemView) {
    super(itemView);
  }
}
