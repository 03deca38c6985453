/*
 * Looks up typed values in the environment API by key. lookup asserts that the key is defined,
 * then resolves the sub-environment at the key's canonical path from the global environment. It
 * requires that sub-environment to be defined before reading a value of the requested type, which
 * it returns wrapped as an optional. Exceptions caught while reading are logged at error level and
 * turn into an empty result instead of propagating.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade for the Environment API.
 * <p>
 * The facade simplifies the interaction with the API and gives
 * a consistent error handling system.
 */
public class McEnvironmentFacade {

  private static final Logger logger = LoggerFactory.getLogger(McEnvironmentFacade.class);

  /**
   * Fails through McAssert when the key is undefined, before the environment is touched.
   */
  public static <T> MiOpt<T> lookup(final MiKey environmentPath, final Class<T> resultType) {
    McAssert.assertDefined(environmentPath, "The path used for lookup must be defined.");
    return getValueFromEnvironment(environmentPath, resultType);
  }

  @SuppressWarnings("unchecked")
  private static <T> MiOpt<T> getValueFromEnvironment(final MiKey environmentPath, final Class<T> resultType) {
    try {
      final MiEnvironment environment = obtainAndCheckEnvironment(environmentPath.asCanonical());
      // McOpt.opt wraps the value read; the unchecked cast rests on getValue returning the
      // requested type.
      return (MiOpt<T>) McOpt.opt(environment.getValue(resultType));
    }
    catch (final NoSuchElementException e) {
      final String path = environmentPath.asCanonical();
      if (logger.isErrorEnabled()) {
        logger.error("lookup failed because a value of the expected type was not found in the environment in the path '{}'.", path);
      }
    }
    catch (final Exception e) {
      final String path = environmentPath.asCanonical();
      if (logger.isErrorEnabled()) {
        logger.error("lookup failed because the environment contained more than one value in the path '{}'.", path);
      }
    }
    return McOpt.none();
  }

  private static MiEnvironment obtainAndCheckEnvironment(final String environmentPath) {
    final MiEnvironment environment = obtainEnvironment(environmentPath);
    checkEnvironment(environment, environmentPath);
    return environment;
  }

  private static MiEnvironment obtainEnvironment(final String environmentPath) {
    try {
      return doObtainEnvironment(environmentPath);
    }
    catch (final Exception e) {
      // Any exception raised while reaching the sub-environment becomes an McError whose message
      // names the path.
      throw McError.create("lookup failed because an error occurred in the attempt to obtain the path '" + environmentPath + "' in the environment.");
    }
  }

  private static MiEnvironment doObtainEnvironment(final String environmentPath) {
    final MiEnvironment globalEnvironment = McEnvironmentManager.getEnvironment();
    final MiEnvironment userEnvironment = globalEnvironment.getEnvironment(environmentPath);
    return userEnvironment;
  }

  private static final void checkEnvironment(final MiEnvironment subEnvironment, final String environmentPath) {
    // An undefined sub-environment fails here, before any value is read from it.
    if (!subEnvironment.isDefined()) {
      throw McError.create("lookup failed because the environment did not contain the expected path '" + environmentPath + "'.");
    }
  }

}
