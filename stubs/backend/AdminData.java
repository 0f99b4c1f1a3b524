// Stand-in for the app's backend HTTP API: the operator's data file read at start.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Loads what the operator adds on the admin side from a UTF-8 text file: one row per line, fields
 * separated by tabs, the first naming the kind; blank lines and lines starting with "#" are
 * skipped. Kinds and fields (as the BackendServer.add... methods take them):
 * adv CLIENT_TYPE GOV(0|1) LITPIC URL PROVINCE CITY DISTRICT STREET;
 * configuration SYSTEM_ID NAME VALUE VARIABLE DESCRIPT; companytype PID TYPENAME;
 * announcement TITLE CONTENT USERIDS; govnotice UID DEPARTMENT TITLE CONTENT LAT LONG RANGE;
 * validtime TYPE SECONDS NAME SORT; releasescope TYPEID RANGE RANGENAME SORT SECONDS MAXREPLY;
 * govknowledge UID DEPARTMENT TITLE KEYWORDS CONTENT PROVINCE CITY DISTRICT STREET (codes);
 * pubrange RANGE RANGETITLE DESCRIPTION SORT FAR(0|1); partner TITLE URL LOGO (NearApi).
 */
final class AdminData {

	private AdminData() {
	}

	static void load(BackendServer server, Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t", -1);
			try {
				add(server, f);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + (n + 1) + ": " + e.getMessage(), e);
			}
		}
	}

	private static void add(BackendServer s, String[] f) {
		switch (f[0]) {
		case "adv":
			s.addAdv(Integer.parseInt(f[1]), "1".equals(f[2]), f[3], f[4], f[5], f[6], f[7], f[8]);
			break;
		case "configuration":
			s.addConfiguration(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5]);
			break;
		case "companytype":
			s.addCompanyType(Long.parseLong(f[1]), f[2]);
			break;
		case "announcement":
			s.addAnnouncement(f[1], f[2], f[3]);
			break;
		case "govnotice":
			s.addGovNotice(Long.parseLong(f[1]), f[2], f[3], f[4], Double.parseDouble(f[5]), Double.parseDouble(f[6]),
					Long.parseLong(f[7]));
			break;
		case "validtime":
			s.addValidTime(Integer.parseInt(f[1]), Long.parseLong(f[2]), f[3], Integer.parseInt(f[4]));
			break;
		case "releasescope":
			s.addReleaseScope(f[1], Long.parseLong(f[2]), f[3], Integer.parseInt(f[4]), Long.parseLong(f[5]),
					Integer.parseInt(f[6]));
			break;
		case "govknowledge":
			s.addGovKnowledge(Long.parseLong(f[1]), f[2], f[3], f[4], f[5], Long.parseLong(f[6]), Long.parseLong(f[7]),
					Long.parseLong(f[8]), Long.parseLong(f[9]));
			break;
		case "pubrange":
			NearApi.addPubRange(s, Long.parseLong(f[1]), f[2], f[3], Integer.parseInt(f[4]), "1".equals(f[5]));
			break;
		case "partner":
			NearApi.addPartner(s, f[1], f[2], f[3]);
			break;
		default:
			throw new IllegalArgumentException("unknown kind " + f[0]);
		}
	}
}
