/*
 * Parse failure that carries a validation message for display; the message also becomes the
 * exception's detail text, except in the no-argument form, which holds an undefined text.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;

public class McParseException extends Exception {

  private static final long serialVersionUID = 1L;
  private final MiText validationMessage;

  public McParseException() {
    this.validationMessage = McText.undefined();
  }

  public McParseException(final MiText validationMessage, final int errorOffset) {
    super(validationMessage.asString());
    this.validationMessage = validationMessage;
  }

  public MiText getValidationMessage() {
    return validationMessage;
  }
}
