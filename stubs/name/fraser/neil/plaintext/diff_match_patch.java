package name.fraser.neil.plaintext;

import com.sksamuel.diffpatch.DiffMatchPatch;

/**
 * Stand-in for the diff_match_patch class under the name DictatesErrorsFinder uses; the work is
 * done by DiffMatchPatch, whose nested Diff is inherited as diff_match_patch.Diff.
 */
public class diff_match_patch extends DiffMatchPatch {
}
