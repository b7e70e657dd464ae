package com.fenvetra.ee.util.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Runs the external chmod command on a path. Every public method returns false without running
 * anything when the OS name starts with "Windows".
 */
public class Chmod {
  public static final String CHMOD_COMMAND = "chmod";
  public static final String ALL_PERMISSIONS = "777";
  public static final String RECURSIVE_FLAG = "-R";
  public static final String STANDARD_PERMISSIONS = "755";

  public static enum Who {
    USER, GROUP, OTHER
  }

  public static enum Permissions {
    READ, WRITE, EXECUTE
  }

  private Chmod() {
  }

  /**
   * Performs recursive chmod on the directory
   *
   * @param dir Apply all permissions to this dir recursively
   * @return true if successful
   * @throws IOException          if the dir doesn't exist
   * @throws InterruptedException if the chmod child process is interrupted
   */
  public static boolean applyAllPermissionsToDirRecursively(File dir) throws IOException, InterruptedException {
    checkExists(dir);
    checkDirectory(dir);
    return applyPermissions(dir, true, ALL_PERMISSIONS);
  }

  /**
   * Performs recursive chmod on the directory
   *
   * @param dir         Apply permissions [who]USER, GROUP, OTHER<br>[permissions]READ, WRITE, EXECUTE<br>
   *                    The permission string will be something like:
   *                    ug+rw  (user, group, read, write)
   * @param who         the set of users the permissions apply to: u for the user owning the file, g for
   *                    other users from the file's group, o for other users not in the file's group
   * @param permissions the perms to apply
   * @return true if successful, false if who or permissions is empty
   * @throws IOException          if the dir doesn't exist
   * @throws InterruptedException if the chmod child process is interrupted
   */
  public static boolean applyPermissionsToDirRecursively(File dir,
                                                         EnumSet<Who> who, EnumSet<Permissions> permissions) throws IOException, InterruptedException {
    // Empty sets are rejected before the path checks, so a missing directory with an empty set
    // returns false instead of throwing.
    if (who.isEmpty() || permissions.isEmpty()) {
      return false;
    }
    checkExists(dir);
    checkDirectory(dir);
    // For example, USER and GROUP with READ and WRITE give "ug+rw", which adds bits and leaves the
    // others as they were.
    String permissionString = buildPermissionString(who, permissions);
    return applyPermissions(dir, true, permissionString);
  }

  /**
   * Performs chmod on the file
   *
   * @param file Apply all permissions to this file
   * @return true if successful
   * @throws IOException          if the file doesn't exist
   * @throws InterruptedException if the chmod child process is interrupted
   */
  public static boolean applyAllPermissionsToFile(File file) throws IOException, InterruptedException {
    checkExists(file);
    checkFile(file);
    return applyPermissions(file, false, ALL_PERMISSIONS);
  }

  /**
   * Performs chmod on the file
   *
   * @param file Apply all permissions except group and world write (755) to this file
   * @return true if successful
   * @throws IOException          if the file doesn't exist
   * @throws InterruptedException if the chmod child process is interrupted
   */
  public static boolean applyAllPermissionsExceptGroupAndWorldWrite(File file) throws IOException, InterruptedException {
    checkExists(file);
    checkFile(file);
    return applyPermissions(file, false, STANDARD_PERMISSIONS);
  }

  /**
   * Apply the permissions on the file
   *
   * @param file        Apply permissions [who]USER, GROUP, OTHER<br>[permissions]READ, WRITE, EXECUTE<br> The
   *                    permission string will be something like: ug+rw  (user, group, read, write)
   * @param who         the set of users the permissions apply to: u for the user owning the file, g for
   *                    other users from the file's group, o for other users not in the file's group
   * @param permissions the perms to apply
   * @return true if successful, false if who or permissions is empty
   * @throws IOException          if the file doesn't exist
   * @throws InterruptedException if the chmod child process is interrupted
   */
  public static boolean applyPermissionsToFile(File file,
                                               EnumSet<Who> who, EnumSet<Permissions> permissions) throws IOException, InterruptedException {
    if (who.isEmpty() || permissions.isEmpty()) {
      return false;
    }
    checkExists(file);
    checkFile(file);
    String permissionString = buildPermissionString(who, permissions);
    return applyPermissions(file, false, permissionString);
  }

  /**
   * Apply the permissions on the file or dir
   *
   * @param file        Apply these perms to the file
   * @param recursive   if the path is a directory this applies the perms recursively
   * @param permissions the permission string to pass to chmod
   * @return true if chmod was run, false on Windows
   * @throws IOException          if the underlying native call fails
   * @throws InterruptedException if the call is interrupted
   */
  public static boolean applyPermissions(File file, boolean recursive, String permissions) throws IOException, InterruptedException {
    // Windows has no chmod, so the call is skipped and reported as not run.
    if (System.getProperty("os.name").startsWith("Windows")) {
      return false;
    }
    List<String> argv = new ArrayList<>();
    argv.add(CHMOD_COMMAND);
    if (recursive) {
      argv.add(RECURSIVE_FLAG);
    }
    argv.add(permissions);
    // The absolute path is passed as a separate argument with no shell, so spaces in it need no
    // quoting.
    argv.add(file.getAbsolutePath());
    // chmod's output is not read, so it goes nowhere rather than into a pipe that could fill.
    ProcessBuilder pb = new ProcessBuilder(argv).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
    Process p;
    try {
      // Only a failure to start the process is wrapped; the message says "dir" even when the path
      // is a file.
      p = pb.start();
    } catch (IOException e) {
      IOException ie = new IOException("Error applying permissions to dir [" + file.getAbsolutePath() + "]");
      ie.initCause(e);
      throw ie;
    }
    // The exit code is never checked, so true means chmod ran, not that it succeeded.
    p.waitFor();
    return true;
  }

  /**
   * Letters are always emitted in the fixed order u, g, o then r, w, x, whatever the order of the
   * sets. Callers must pass non-empty sets, or the result is just "+".
   */
  protected static String buildPermissionString(EnumSet<Who> who, EnumSet<Permissions> permissions) {
    StringBuilder sb = new StringBuilder();
    if (who.contains(Who.USER)) {
      sb.append("u");
    }
    if (who.contains(Who.GROUP)) {
      sb.append("g");
    }
    if (who.contains(Who.OTHER)) {
      sb.append("o");
    }
    sb.append("+");
    if (permissions.contains(Permissions.READ)) {
      sb.append("r");
    }
    if (permissions.contains(Permissions.WRITE)) {
      sb.append("w");
    }
    if (permissions.contains(Permissions.EXECUTE)) {
      sb.append("x");
    }
    return sb.toString();
  }

  private static void checkExists(File file) throws IOException {
    if (!file.exists()) {
      throw new IOException("The path [" + file.getAbsolutePath() + "] does not exist");
    }
  }

  private static void checkDirectory(File dir) throws IOException {
    if (!dir.isDirectory()) {
      throw new IOException("The path [" + dir.getAbsolutePath() + "] must be a directory");
    }
  }

  private static void checkFile(File file) throws IOException {
    if (!file.isFile()) {
      throw new IOException("The path [" + file.getAbsolutePath() + "] must be a file");
    }
  }
}
