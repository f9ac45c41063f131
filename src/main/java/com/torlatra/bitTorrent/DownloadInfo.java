/*
 * DownloadInfo holds what the screens show about one torrent download: its identity, files,
 * progress, speeds, peer counts and engine state. It can be built from saved preferences, a
 * StoredTorrent, a TorrentSession, parsed torrent metadata or a TorrentInfo, and the engine keeps
 * it current through setters such as updateProgress, updateState, setPeers and setFileDownloaded.
 * The nested FileInfoStack and FileInfoPack hold the file list with each file's enabled flag and
 * priority. Once a file list is present, getTotalSize counts only the enabled files, and progress,
 * percent and ETA are all derived from that total. All three classes are Parcelable, and each
 * writeToParcel must write its values in the same order that the matching Parcel constructor reads
 * them.
 */
package com.torlatra.bitTorrent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.atorrent.utils.MagnetLink;
import com.torlatra.bitTorrent.MetaInfo.MetaFileList;
import com.torlatra.bitTorrent.MetaInfo.TorrentMeta;
import com.torlatra.bitTorrent.exception.TorrentParseException;
import com.torlatra.bitTorrent.metadata.TorrentMetadata;
import com.torlatra.bitTorrent.MetaInfo.Tracker;
import com.torlatra.torrent.format.ByteSize;
import com.torlatra.torrent.format.DurationFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

public class DownloadInfo implements Parcelable {
	/**
	 * Mixed with the current time to make a torrentId when a constructor is given only a uri.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Pairs a file name with its position in the torrent, so FileInfoStack can sort by name and
	 * still know which pack each name belongs to.
	 */
	public static class IndexedName {
		private final String name;
		private final int index;

		public IndexedName(int index, String name) {
			this.name = name;
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}
	}

	/************ Fields *****************/
	private final int torrentId;
	private boolean finished = false;
	/**
	 * Kept together with hash, its hex form, by setHashBytes. The preferences constructor fills
	 * only hash.
	 */
	private byte[] hashBytes;
	private String hash;
	private String destinationFolder;
	private String cachedPath;
	private boolean pieces[];
	private int revision;

	private Peer peers[];
	private Tracker trackers[];

	/**
	 * Recounted from scratch by setPeers. Each counter belongs to one of the bits 0x01, 0x02, 0x04
	 * and 0x08 of a peer's e value, and the Active variants count only peers whose f value has bit
	 * 0x400 set.
	 */
	private int flag8Count;
	private int flag4Count;
	private int flag2Count;
	private int flag1Count;
	private int flag1ActiveCount;
	private int flag2ActiveCount;
	private int flag4ActiveCount;
	private int flag8ActiveCount;

	/**
	 * Bytes done for each file, indexed the same way as fileStack's packs. Null until
	 * setFileDownloaded is called.
	 */
	private long[] fileDownloaded;
	boolean seeding = false;

	private boolean active;
	private boolean selected;
	private boolean error;
	private boolean metadataOnly;
	/** Distributed copies of the torrent as a percentage: 100 is one whole copy in the swarm seen. */
	private int health;
	private boolean alreadyAdded;

	/**
	 * An engine error (its .torrent gone) or enabled files missing from disk (state 13).
	 */
	public boolean hasError() {
		return error || state == 13;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * A magnet added only to fetch its file list.
	 */
	public void setMetadataOnly(boolean metadataOnly) {
		this.metadataOnly = metadataOnly;
	}

	/**
	 * True while the file list is not known: a magnet before its metadata, or one added only to
	 * fetch it.
	 */
	public boolean isMetadataMissing() {
		return metadataOnly || fileStack == null;
	}

	public boolean isAlreadyAdded() {
		return alreadyAdded;
	}

	public void setAlreadyAdded(boolean alreadyAdded) {
		this.alreadyAdded = alreadyAdded;
	}

	/**
	 * What the engine needs to add this download: its .torrent file or link ("torrent_file") and
	 * the folder ("destinationFolder").
	 */
	public Bundle getTorrentData() {
		Bundle data = new Bundle();
		data.putString("torrent_file", uri);
		data.putString("destinationFolder", destinationFolder);
		return data;
	}

	public int getFlag2Count() {
		return flag2Count;
	}

	public int getFlag8Count() {
		return flag8Count;
	}

	public int getFlag4Count() {
		return flag4Count;
	}

	public int getFlag2ActiveCount() {
		return flag2ActiveCount;
	}

	public int getFlag8ActiveCount() {
		return flag8ActiveCount;
	}

	public int getFlag4ActiveCount() {
		return flag4ActiveCount;
	}

	/**
	 * Engine status code. updateState stores 12 and 13 itself, and isCreating tests for 11.
	 */
	private int state;
	private final String uri;
	private String name = null;
	private String comment;
	private String creationDate;
	/**
	 * Read only while fileStack is null (see getTotalSize), or overwritten by refresh with the
	 * enabled bytes.
	 */
	private long totalSize = 0;
	/**
	 * Time of the last speed sample. computeRemainingTime subtracts the seconds since then from
	 * estimatedRemaining.
	 */
	private long lastUpdateTime;
	private long bytesDownloaded = 0;
	private long bytesUploaded = 0;
	private long timeStart;
	private long timeElapsed;
	private long queuePosition;

	private boolean deleteFiles = false;

	private int connectedPeers;
	private int connectedSeeds;
	private int scrapedPeers;
	private int scrapedSeeds;
	private FileInfoStack fileStack = null;
	private long downloadSpeed = 0;
	private long sessionDownloaded = 0;
	private long uploadSpeed = 0;
	private boolean shutdown = false;

	private boolean paused = false;
	private boolean sequential = false;
	private boolean queueFilesDownload = false;

	private boolean frozen = false;

	private long sessionTime;

	/**
	 * Seconds left at lastUpdateTime, or -1 while unknown.
	 */
	private long estimatedRemaining;

	private final boolean magnet;

	private final MagnetLink magnetLink;

	/*
	 * Constructor for restoring state from shared preferences
	 */
	public DownloadInfo(SharedPreferences preferences, String key) {
		// Always non-magnet, whatever the stored uri is. fileStack stays null, so getTotalSize
		// uses the stored "totalBytes".
		magnet = false;
		magnetLink = null;
		name = PreferenceReader.getString(preferences, key, "name");
		uri = PreferenceReader.getString(preferences, key, "uri");
		cachedPath = PreferenceReader.getString(preferences, key, "cachedPath");
		destinationFolder = PreferenceReader.getString(preferences, key, "destinationFolder");
		bytesDownloaded = PreferenceReader.getLong(preferences, key, "bytesDownloaded");
		totalSize = PreferenceReader.getLong(preferences, key, "totalBytes");
		sequential = PreferenceReader.getBoolean(preferences, key, "sequential");
		hash = PreferenceReader.getString(preferences, key, "hash");
		timeElapsed = PreferenceReader.getLong(preferences, key, "timeElapsed");
		timeStart = PreferenceReader.getLong(preferences, key, "timeStart");
		queuePosition = PreferenceReader.getLong(preferences, key, "queuePosition");
		queueFilesDownload = PreferenceReader.getBoolean(preferences, key, "queueFilesDownload");
		// The preference key is the numeric id; a non-numeric key makes Integer.parseInt throw
		// NumberFormatException.
		torrentId = Integer.parseInt(key);
	}

	public boolean getSequential() {
		return sequential;
	}

	public void setSequential(boolean sequential) {
		this.sequential = sequential;
	}

	public boolean getPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setFrozen(boolean frozen) {
		// Only an active download can be frozen or unfrozen. While frozen, setActive ignores its
		// argument.
		if (this.active) {
			this.frozen = frozen;
		}
	}

	/**
	 * Updates peer count for particular peer based on flags.
	 * 
	 * @param eFlags
	 */
	private void countPeerFlags(int eFlags, int fFlags) {
		// Each bit is tested on its own, so one peer can count under several flags. For example, e
		// = 0x05 with f = 0x400 adds one each to flag1Count, flag1ActiveCount, flag4Count and
		// flag4ActiveCount.
		final boolean boolActive = isFlagSet(fFlags);

		if ((eFlags & 0x01) > 0) {
			flag1Count++;
			if (boolActive) {
				flag1ActiveCount++;
			}
		}

		if ((eFlags & 0x02) > 0) {
			flag2Count++;
			if (boolActive) {
				flag2ActiveCount++;
			}
		}

		if ((eFlags & 0x04) > 0) {
			flag4Count++;
			if (boolActive) {
				flag4ActiveCount++;
			}
		}

		if ((eFlags & 0x08) > 0) {
			flag8Count++;
			if (boolActive) {
				flag8ActiveCount++;
			}
		}
	}

	public boolean isFlagSet(final int flags) {
		return (flags & 0x400) > 0;
	}

	public void setFileDownloaded(long[] fileDownloaded) {
		this.fileDownloaded = fileDownloaded;
	}

	public Peer[] getPeers() {
		return peers;
	}

	public void setPeers(Peer[] peers) {
		this.peers = peers;
		// The counters are reset first, so the totals describe only the new peer array and not
		// what was counted before.
		resetPeerCounters();
		for (Peer currentPeer : peers) {
			countPeerFlags(currentPeer.e, currentPeer.f);
		}
	}

	private void resetPeerCounters() {
		flag1Count = 0;
		flag8Count = 0;
		flag4Count = 0;
		flag2Count = 0;

		flag1ActiveCount = 0;
		flag8ActiveCount = 0;
		flag4ActiveCount = 0;
		flag2ActiveCount = 0;
	}

	public Tracker[] getTrackers() {
		return trackers;
	}

	public void setTrackers(Tracker[] trackers) {
		this.trackers = trackers;
	}

	public int getState() {
		return state;
	}

	public int updateState(int state) {
		int oldState = this.state;

		// A paused download that the engine reports as 3 is stored as 12. Otherwise a complete
		// download with an enabled file missing from disk becomes 13; this check calls File.isFile
		// once for each enabled file. The old value is returned so the caller can see whether the
		// state changed.
		if (getPaused() && state == 3) {
			this.state = 12; // Paused state
		} else if (isComplete() && getFileStack() != null
				&& countMissingFiles() > 0) {
			this.state = 13; // Missing files state
		} else
			this.state = state;

		return oldState;
	}

	/**
	 * Set connected seeds & peers
	 * 
	 * @param seeds
	 * @param peers
	 */
	public void setConnectedCounts(int seeds, int peers) {
		// The update is dropped when either count is negative, so both counts keep their last
		// valid pair.
		if (peers >= 0 && seeds >= 0) {
			this.connectedPeers = peers;
			this.connectedSeeds = seeds;
		}
	}

	public int getConnectedSeeds() {
		return connectedSeeds;
	}

	public int getConnectedPeers() {
		return connectedPeers;
	}

	/**
	 * Set scraped seeds & peers
	 * 
	 * @param seeds
	 * @param peers
	 */
	public void setScrapedCounts(int seeds, int peers) {
		if (peers >= 0 && seeds >= 0) {
			this.scrapedPeers = peers;
			this.scrapedSeeds = seeds;
		}
	}

	public int getScrapedPeers() {
		return scrapedPeers;
	}

	public int getScrapedSeeds() {
		return scrapedSeeds;
	}

	public String getName() {
		return name;
	}

	public String getCreationDate() {
		// Magnets always report an empty creation date.
		return magnet ? "" : creationDate;
	}

	public String getComment() {
		return comment;
	}

	public DownloadInfo(String uri) {
		// The id is the current time XOR a random long, cut down to an int.
		this(uri, (int) (System.currentTimeMillis() ^ RANDOM.nextLong()));
	}

	public DownloadInfo(String uri, int torrentId) {
		this.torrentId = torrentId;
		this.uri = uri;
		// Only a magnet uri gets a parsed MagnetLink; for any other uri magnetLink stays null.
		this.magnet = MagnetLink.isMagnetLink(uri);
		this.magnetLink = magnet ? new MagnetLink(uri) : null;
	}

	public byte[] getHashBytes() {
		return hashBytes;
	}

	public void setHashBytes(byte[] hash) {
		this.hashBytes = hash;
		this.hash = InfoHashCodec.toHexString(hash);
	}

	public String getHash() {
		return hash;
	}

	public String getTorrentIdString() {
		return InfoHashCodec.idToString(torrentId);
	}

	public int getTorrentId() {
		return torrentId;
	}

	/**
	 * Returns formatted total size string with maximum three digits.<br>
	 * Will show downloaded/total size if download is not complete. Will show
	 * total size only otherwise.
	 */
	public String getSizeProgressText() {
		// The total is formatted to at most three digits. The downloaded amount reuses the total's
		// unit index, so both numbers share one unit.
		ByteSize formatter = ByteSize.Factory
				.of(this.getTotalSize(), 3);
		String totalSizeText = formatter.format();
		// Nothing downloaded yet, or complete, gives the total alone.
		if (isComplete() || bytesDownloaded == 0) {
			return totalSizeText;
		} else {
			return ByteSize.Factory.ofUnit(bytesDownloaded,
					formatter.getUnitIndex()).formatNumber()
					+ "/" + totalSizeText;
		}
	}

	/**
	 * Returns formatted size string of the specified file with maximum three
	 * digits.<br>
	 * Will show downloaded/total size if the file is not complete.
	 * 
	 * @param i
	 *            file index
	 */
	public String getFileProgressText(int i) {
		// Per-file counts not reported yet give an empty string. An index past them, or no file
		// list, gives "Error".
		if (fileDownloaded == null) {
			return "";
		}

		if (i >= fileDownloaded.length || fileStack == null) {
			return "Error";
		}

		ByteSize formatter;
		formatter = ByteSize.Factory.of(fileStack
				.getPack(i).getSize(), 3);
		String fileSizeText = formatter.format();

		if (!isFileComplete(i))
			return ByteSize.Factory.ofUnit(fileDownloaded[i],
					formatter.getUnitIndex()).formatNumber()
					+ "/" + fileSizeText;
		else
			return fileSizeText;
	}

	/**
	 * Returns percentage of downloaded data of the specified file
	 * 
	 * @param i
	 *            file index
	 * @return -1 if index is out of bound, 0 if fileDownloaded[] is not
	 *         allocated
	 */
	public int getFileProgress(int i) {
		if (fileDownloaded != null) {
			if (i >= fileDownloaded.length) {
				return -1;
			} else if (fileStack == null
					|| fileStack.getPack(i).getSize() == 0) {
				return 0;
			} else {
				// The result is truncated. For example, 512 of 2048 bytes gives 0.25 × 100 = 25. A
				// zero-size file returns 0 above, so there is no division by zero.
				return (int) (fileDownloaded[i] * 1.0
						/ fileStack.getPack(i)
								.getSize() * 1.0 * 100);
			}
		}

		return 0;
	}

	/**
	 * Returns formatted total file size with maximum three digits.
	 * 
	 * @param i
	 *            file index
	 */
	public String getFileSizeText(int i) {
		// Unlike the other per-file methods, this one needs fileStack to be non-null.
		return (fileStack.getPack(i) != null ? ByteSize.Factory
				.of(fileStack.getPack(i)
						.getSize(), 3).format()
				: "");
	}

	public boolean isFileComplete(int i) {
		// A file counts as complete only when its downloaded bytes equal its size exactly.
		return fileDownloaded != null
				&& fileStack != null
				&& fileStack.getPack(i) != null
				&& fileStack.getPack(i)
						.getSize() == fileDownloaded[i];
	}

	private long computeRemainingTime() {
		// Works in seconds. For example, an estimate of 120 s taken 30,000 ms ago gives 120 − 30 =
		// 90. The result never goes below 0, and -1 is passed through as unknown.
		return estimatedRemaining != -1 ? Math.round(Math.max(0, estimatedRemaining
				- (System.currentTimeMillis() - lastUpdateTime) / 1000f)) : -1;
	}

	public boolean isEtaUnknown() {
		return computeRemainingTime() == -1;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getPercent() {
		// Truncated percent of the current total. For example, 250 of 1000 bytes gives 25.
		return (int) (bytesDownloaded * 100.0 / getTotalSize());
	}

	public String getDownloadSpeedText() {
		return ByteSize.Factory
				.of(downloadSpeed, 3).format()
				+ "/s";
	}

	public String getUploadSpeedText() {
		return ByteSize.Factory
				.of(uploadSpeed, 3).format()
				+ "/s";
	}

	public String getUri() {
		return uri;
	}

	@Override
	public String toString() {
		// Name is chosen in order: magnet display name, stored name, path of the first file, then
		// the raw uri.
		if (magnet && magnetLink != null) {
			return magnetLink.getName();
		} else if (name == null) {
			return fileStack != null && fileStack.getPackCount() > 0 ? fileStack
					.getPack(0).getPath() : uri;
		} else {
			return name;
		}
	}

	/*
	 * Returns total size of all selected (active) files
	 */
	public long getTotalSize() {
		// With a known file list, the total changes whenever files are enabled or disabled.
		return this.fileStack != null ? fileStack.getEnabledBytes()
				: totalSize;
	}

	public void setBytesUploaded(long bytesUploaded) {
		this.bytesUploaded = bytesUploaded;
	}

	/**
	 * Update percentage and speed
	 * 
	 * @param percent
	 * @param speed
	 */
	public void updateProgress(float percent, long speed) {
		// Update speed
		if (speed != 0) {
			// A zero speed means no new sample, so the last speed, timestamp and estimate are
			// kept. setProgress relies on this.
			downloadSpeed = speed;
			lastUpdateTime = System.currentTimeMillis();
			// Uses bytesDownloaded from before this update. For example, (10,000,000 − 4,000,000)
			// / 200,000 = 30 s.
			this.estimatedRemaining = (downloadSpeed == 0) ? -1 : Math
					.round((getTotalSize() - bytesDownloaded) / (double) downloadSpeed);
		}

		// Set actual progress
		this.bytesDownloaded = Math.min(getTotalSize(),
				Math.round((double) percent * getTotalSize()));
	}

	/**
	 * Progress reported for a download shown by the add screen: the fraction done of totalSize.
	 */
	public void setProgress(float state, long totalSize) {
		// totalSize is set first so that getTotalSize, when there is no file list, already uses
		// the new size in updateProgress.
		this.totalSize = totalSize;
		updateProgress(state, 0);
	}

	/**
	 * Counts the total again as the bytes of the files selected in the file list, when it is known.
	 */
	public void refresh() {
		if (fileStack != null) {
			totalSize = fileStack.getEnabledBytes();
		}
	}

	/**
	 * The folder that a torrent of several files makes in its destination, its name; null for a
	 * single file or an unknown file list.
	 */
	public String getFolderName() {
		return fileStack != null && fileStack.getPackCount() > 1 ? name : null;
	}

	public void markComplete() {
		// Setting bytesDownloaded to the total makes isComplete true whenever the total is above
		// zero.
		sessionTime = System.currentTimeMillis() - timeStart;
		bytesDownloaded = getTotalSize();
	}

	public boolean isComplete() {
		// A zero total is never complete, even though 0 == 0.
		return bytesDownloaded == getTotalSize() && bytesDownloaded > 0;
	}

	public void setDestinationFolder(String destFolder) {
		destinationFolder = destFolder;
	}

	public String getDestinationFolder() {
		return destinationFolder;
	}

	public String getEtaText(Context context) {
		long msRemaining = computeRemainingTime();
		// Both an unknown estimate and zero seconds show the infinity sign.
		if (msRemaining == -1 || msRemaining == 0) {
			return "\u221E"; // infinity
		} else {

			return new DurationFormatter(context,
					computeRemainingTime())
					.format(false);
		}
	}

	public FileInfoStack getFileStack() {
		return fileStack;
	}

	/*** Parcelable interface ***/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Misc
		dest.writeInt(this.torrentId);
		// The order of writes here must match the reads in DownloadInfo(Parcel). A field added or
		// moved on one side must be changed on the other as well.
		dest.writeInt(this.finished ? 1 : 0);
		dest.writeInt(this.state);
		dest.writeInt(this.active ? 1 : 0);

		// Texts
		dest.writeString(this.uri);
		dest.writeString(this.name);
		dest.writeString(this.creationDate);
		dest.writeString(this.comment);
		dest.writeString(this.destinationFolder);
		dest.writeString(this.cachedPath);
		// Only the flag is written; the reader rebuilds magnetLink from uri.
		dest.writeInt(this.magnet ? 1 : 0);
		dest.writeLong(this.totalSize);
		dest.writeLong(this.bytesDownloaded);
		dest.writeLong(this.downloadSpeed);
		dest.writeLong(this.timeStart);
		dest.writeLong(this.queuePosition);

		dest.writeLong(this.lastUpdateTime);
		dest.writeLong(this.estimatedRemaining);
		dest.writeLong(this.sessionTime);

		dest.writeLong(this.bytesUploaded);
		dest.writeLong(this.timeElapsed);

		// Misc
		dest.writeInt(this.seeding ? 1 : 0);
		dest.writeInt(this.revision);
		dest.writeInt(this.getSequential() ? 1 : 0);
		dest.writeInt(this.getQueueFilesDownload() ? 1 : 0);

		// Hashes
		if (this.hashBytes != null) {
			dest.writeByteArray(this.hashBytes);
		} else {
			// The reader always reads into a 20-byte buffer, so a missing hash is still written as
			// 20 bytes.
			dest.writeByteArray(new byte[20]);
		}
		if (this.hash != null) {
			dest.writeString(this.hash);
		} else {
			// An empty string stands in for null, so the reader always has a string to consume at
			// this position.
			dest.writeString("");
		}

		// Files
		dest.writeParcelable(this.fileStack, flags);
		dest.writeInt(deleteFiles ? 1 : 0);
		dest.writeInt(health);
	}

	public void setPieces(boolean pieces[]) {
		this.pieces = pieces;
	}

	public boolean[] getPieces() {
		return this.pieces;
	}

	/*
	 * Constructor for recovering stored state
	 */
	public DownloadInfo(StoredTorrent storedTorrent) {
		// Gets a fresh random torrentId from the uri-only constructor. Progress counters and the
		// file list are not restored here.
		this(storedTorrent.getUri());
		this.downloadSpeed = 0;
		this.timeStart = storedTorrent.getTimeStart();
		setCachedPath(storedTorrent.getCachedPath());
		this.timeElapsed = storedTorrent.getTimeElapsed();
		this.pieces = storedTorrent.getPieces();
		this.sessionTime = storedTorrent.getSessionTime();

		setDestinationFolder(storedTorrent.getDestinationFolder());
		setQueueFilesDownload(storedTorrent.getQueueFilesDownload());

		// Assigned directly rather than through setActive; frozen is still false at this point.
		active = storedTorrent.active;

		// Set speed here
		float passedSeconds = (timeElapsed
				+ System.currentTimeMillis() - timeStart) / 1000.0f;
		// Average speed is bytesDownloaded divided by the seconds from timeElapsed plus the time
		// since timeStart. The ETA then follows the same formula that updateProgress uses.
		if (passedSeconds > 0) {
			this.lastUpdateTime = System.currentTimeMillis();
			this.downloadSpeed = Math.round(this.bytesDownloaded
					/ passedSeconds);
			this.estimatedRemaining = (this.downloadSpeed == 0) ? -1 : Math
					.round((getTotalSize() - this.bytesDownloaded)
							/ (double) this.downloadSpeed);
		}
	}

	public DownloadInfo(TorrentSession ti) {
		this(ti.getUri(), ti.getTorrentId());
		this.name = ti.getFiles().getName();
		// A torrent without a creation date shows "-".
		this.creationDate = (ti.getCreationDate() == null) ? "-" : ti.getCreationDate()
				.toLocaleString();
		this.comment = ti.getComment();
		this.destinationFolder = ti.getDestinationFolder();
		this.cachedPath = ti.getCachedPath();
		this.totalSize = ti.getFiles().getTotalLength();
		this.bytesDownloaded = ti.getBytesDownloaded();
		this.bytesUploaded = ti.getBytesUploaded();

		this.fileStack = new FileInfoStack(ti.getFiles());

		// Set file priorities
		ArrayList<Integer> filePriorities = ti.getFileOrder();
		// getFileOrder lists file indexes in download order, and each file's position becomes its
		// priority. For example, [2, 0, 1] gives file 2 priority 0, file 0 priority 1 and file 1
		// priority 2. Null entries are skipped.
		if (filePriorities != null) {
			for (int i = 0; i < filePriorities.size(); i++) {
				Integer order = filePriorities.get(i);
				if (order != null) {
					FileInfoPack fip = this.fileStack
							.getPack(order);
					if (fip != null) {
						fip.setPriority(i);
					}
				}
			}
		}

		setHashBytes(ti.getInfoHash());
	}

	public DownloadInfo(int torrentId) {
		this(null, torrentId);
	}

	public DownloadInfo(TorrentMeta meta, String uri) {
		this(uri);
		this.name = meta.getFiles().getName();
		this.creationDate = (meta.getCreationDate() == null) ? "-" : meta
				.getCreationDate().toLocaleString();
		this.comment = meta.getComment();
		// Freshly parsed: no folder or cache path yet, and nothing transferred.
		destinationFolder = null;
		cachedPath = null;
		this.totalSize = meta.getFiles().getTotalLength();
		this.bytesDownloaded = 0;
		this.bytesUploaded = 0;
		this.fileStack = new FileInfoStack(meta.getFiles());
		setHashBytes(meta.getInfoHash());
	}

	/**
	 * A .torrent read from a stream; one that lists no files is refused.
	 */
	public DownloadInfo(TorrentMetadata metadata, String uri) throws TorrentParseException {
		// The metadata must also be a TorrentMeta for this cast. The file-count check runs only
		// after every field has been filled.
		this((TorrentMeta) metadata, uri);
		if (metadata.getFiles().getFileCount() == 0) {
			throw new TorrentParseException("The torrent lists no files: " + uri, null);
		}
	}

	/**
	 * Fields come from TorrentInfo's members as named. No folder is set, and progress starts at
	 * zero.
	 */
	public DownloadInfo(String uri, TorrentInfo ti) {
		this(uri);
		this.name = ti.b;
		this.creationDate = new Date(ti.c * 1000L).toLocaleString();
		this.comment = ti.d;
		this.destinationFolder = null;
		cachedPath = null;
		this.totalSize = ti.e;
		this.bytesDownloaded = 0;
		this.bytesUploaded = 0;
		this.fileStack = new FileInfoStack(ti.h,
				ti.i, ti.g);
		setHashBytes(ti.f);
	}

	/**
	 * The torrent's file list, with one pack for each file, indexed by the file's position in the
	 * torrent.
	 */
	public static class FileInfoStack implements Parcelable {
		private final FileInfoPack packs[];

		/**
		 * Every file starts enabled. Priorities then follow name order. For example, names ["b",
		 * "a", "c"] give a (index 1) priority 0, b (index 0) priority 1 and c (index 2) priority
		 * 2. num_files must not exceed either array's length.
		 */
		public FileInfoStack(long files_size[], String files_names[],
				int num_files) {
			packs = new FileInfoPack[num_files];

			// Create packs
			for (int i = 0; i < packs.length; i++) {
				packs[i] = new FileInfoPack(files_names[i],
						files_size[i], true);
			}

			ArrayList<IndexedName> sortedList = new ArrayList<IndexedName>(
					num_files);
			for (int i = 0; i < num_files; i++) {
				sortedList.add(new IndexedName(i, files_names[i]));
			}

			Collections.<IndexedName> sort(sortedList,
					new Comparator<IndexedName>() {
						@Override
						public int compare(IndexedName first,
								IndexedName second) {
							// String.compareTo is case-sensitive, so uppercase names sort before
							// lowercase ones.
							return first.name.compareTo(second.name);
						}
					});

			for (int i = 0; i < num_files; i++) {
				packs[sortedList.get(i).getIndex()].setPriority(i);
			}
		}

		/**
		 * Slots stay null until setPack fills them. Every slot needs a pack before getEnabledBytes
		 * or countEnabled runs, because both read each pack's flag.
		 */
		public FileInfoStack(int files_count) {
			this.packs = new FileInfoPack[files_count];
		}

		public void setPack(int i, FileInfoPack fip) {
			packs[i] = fip;
		}

		public long getEnabledBytes() {
			long sum = 0;

			// Summing only selected files
			for (FileInfoPack fip : this.packs) {
				if (fip.getEnabled()) {
					sum += fip.getSize();
				}
			}

			return sum;
		}

		/*** Parcelable interface ***/
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelableArray(this.packs, flags);
		}

		public static final Parcelable.Creator<FileInfoStack> CREATOR = new Parcelable.Creator<FileInfoStack>() {
			public FileInfoStack createFromParcel(Parcel in) {
				return new FileInfoStack(in);
			}

			@Override
			public FileInfoStack[] newArray(int size) {
				return new FileInfoStack[size];
			}
		};

		public FileInfoStack(Parcel in) {
			// readParcelableArray returns Parcelable[], so each element is cast back into a typed
			// array.
			Parcelable[] temp = in.readParcelableArray(FileInfoPack.class
					.getClassLoader());
			packs = new FileInfoPack[temp.length];
			int count = 0;
			for (Parcelable p : temp) {
				packs[count++] = (FileInfoPack) p;
			}
		}

		/**
		 * Keeps each entry's enabled flag; every priority stays 0.
		 */
		public FileInfoStack(MetaFileList files) {
			packs = new FileInfoPack[files.getFileCount()];
			for (int i = 0; i < packs.length; i++) {
				com.torlatra.bitTorrent.MetaInfo.MetaFileEntry entry = files
						.getFile(i);
				packs[i] = new FileInfoPack(entry.getPath(),
						entry.getSize(), entry.isEnabled());
			}
		}

		public FileInfoPack getPack(int i) {
			// An index outside 0..getPackCount()-1 is not caught here and throws
			// ArrayIndexOutOfBoundsException.
			try {
				return packs[i];
			} catch (NullPointerException e) {
				return null;
			}
		}

		public int countEnabled() {
			int count = 0;
			for (FileInfoPack fip : packs) {
				if (fip.getEnabled()) {
					count++;
				}
			}
			return count;
		}

		public int getPackCount() {
			return packs.length;
		}
	}

	public DownloadInfo(Parcel in) {
		// Reads in exactly the order writeToParcel writes.
		torrentId = in.readInt();
		finished = in.readInt() == 1;
		state = in.readInt();
		active = in.readInt() != 0;
		uri = in.readString();
		name = in.readString();
		creationDate = in.readString();
		comment = in.readString();
		destinationFolder = in.readString();
		cachedPath = in.readString();
		magnet = in.readInt() != 0;
		// magnetLink is never parcelled; it is parsed again from uri.
		magnetLink = magnet ? new MagnetLink(uri) : null;
		totalSize = in.readLong();
		bytesDownloaded = in.readLong();
		downloadSpeed = in.readLong();
		timeStart = in.readLong();
		setQueuePosition(in.readLong());
		lastUpdateTime = in.readLong();
		estimatedRemaining = in.readLong();
		sessionTime = in.readLong();
		bytesUploaded = in.readLong();
		timeElapsed = in.readLong();
		seeding = in.readInt() != 0;
		revision = in.readInt();
		sequential = in.readInt() == 1;
		queueFilesDownload = in.readInt() == 1;
		// readByteArray needs the written array to have this same length.
		byte[] b = new byte[20];
		in.readByteArray(b);
		setHashBytes(b);
		if (hash.equals("0000000000000000000000000000000000000000")) {
			hash = in.readString();
		} else {
			// The string is always consumed so the following reads stay aligned with the writer.
			in.readString();
		}

		fileStack = in.readParcelable(FileInfoStack.class
				.getClassLoader());
		deleteFiles = in.readInt() != 0;
		health = in.readInt();
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
		public DownloadInfo createFromParcel(Parcel in) {
			return new DownloadInfo(in);
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};

	/**
	 * One file: its path inside the torrent, size, enabled flag and download priority. A size of
	 * -1 marks an unknown size.
	 */
	public static class FileInfoPack implements Parcelable {
		private final String path;
		private final long size;
		private boolean enabled = true;
		private Uri uri;
		private int priority = 0;

		public FileInfoPack(String p, long s, boolean en) {
			this.path = p;
			this.size = s;
			this.enabled = en;
		}

		public boolean isUnknownSize() {
			return this.size == -1;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * Copies path, size, enabled flag and priority; uri is not copied.
		 */
		public FileInfoPack(FileInfoPack other) {
			this(other.path, other.size, other.enabled);
			setPriority(other.getPriority());
		}

		public String getPath() {
			return path;
		}

		public long getSize() {
			return size;
		}

		public boolean getEnabled() {
			return enabled;
		}

		/*** Parcelable interface ***/
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeLong(size);
			dest.writeInt(enabled ? 1 : 0);
			// uri may be null; it is read back with the Uri class loader.
			dest.writeParcelable(uri, 0);
			dest.writeInt(priority);
		}

		public static final Parcelable.Creator<FileInfoPack> CREATOR = new Parcelable.Creator<FileInfoPack>() {
			public FileInfoPack createFromParcel(Parcel in) {
				return new FileInfoPack(in);
			}

			@Override
			public FileInfoPack[] newArray(int size) {
				return new FileInfoPack[size];
			}
		};

		public FileInfoPack(Parcel in) {
			path = in.readString();
			size = in.readLong();
			enabled = in.readInt() != 0;
			uri = in.readParcelable(Uri.class.getClassLoader());
			priority = in.readInt();
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}
	}

	public void setCachedPath(String cachedPath) {
		this.cachedPath = cachedPath;
	}

	public String getCachedPath() {
		return cachedPath;
	}

	public String getFullPath() {
		// Destination followed by the torrent name and a slash. For example, "/data/dl/" and
		// "Album" give "/data/dl/Album/". The destination needs its own trailing separator for
		// this join to form a path.
		return getDestinationFolder()
				+ (getName() == null ? "" : getName() + "/");
	}

	public int countMissingFiles() {
		String destinationPath = getFullPath();

		int count = 0;
		// fileStack must be non-null; updateState checks this before calling. Disabled files are
		// never counted.
		for (int i = 0; i < fileStack.getPackCount(); i++) {
			FileInfoPack localInfoPack = fileStack.getPack(i);
			if (!localInfoPack.getEnabled()) {
				continue;
			}
			String str = destinationPath + localInfoPack.getPath();
			// File.isFile is false for a directory or an absent path, so either one counts as
			// missing.
			if (!isFileOnDisk(str))
				count++;
		}
		return count;
	}

	private boolean isFileOnDisk(String path) {
		File localFile = new File(path);
		return localFile.isFile();
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean getFinished() {
		return this.finished;
	}

	public boolean getActive() {
		return this.active;
	}

	/*
	 * Marks transfer as active or inactive unless it is frozen.
	 */
	public void setActive(boolean isActive) {
		// A frozen download keeps its active flag, whatever is passed.
		if (!frozen) {
			this.active = isActive;
		}
	}

	public long getBytesDownloaded() {
		return this.bytesDownloaded;
	}

	public long getBytesUploaded() {
		return this.bytesUploaded;
	}

	public void setTransferCounters(long sessionDownloaded, long sessionUploaded) {
		// The second argument is stored as uploadSpeed. getUploadSpeedText and
		// hasTransferAboveThreshold read it from there.
		this.sessionDownloaded = sessionDownloaded;
		this.uploadSpeed = sessionUploaded;
	}

	public boolean isDownloadAboveMinimum() {
		// Strictly more than 1024 bytes this session.
		final long MINIMUM_LIMIT = 1024;
		return this.sessionDownloaded > MINIMUM_LIMIT;
	}

	public boolean hasTransferAboveThreshold() {
		// Either value reaching 4096 is enough; the test is inclusive.
		final long THRESHOLD = 1024 * 4;
		return this.sessionDownloaded >= THRESHOLD
				|| this.uploadSpeed >= THRESHOLD;
	}

	public boolean isMagnet() {
		return this.magnet;
	}

	public MagnetLink getMagnetLink() {
		return this.magnetLink;
	}

	public void markShutdown() {
		this.shutdown = true;
	}

	/**
	 * A download that the engine shut down or deleted (markShutdown) while a list still shows it.
	 */
	public boolean isZombie() {
		return this.shutdown;
	}

	/**
	 * Whether the engine still creates this download's .torrent file (state 11, its status
	 * CREATING_TORRENT).
	 */
	public boolean isCreating() {
		return this.state == 11;
	}

	public long getQueuePosition() {
		return this.queuePosition;
	}

	public void setQueuePosition(long newQueuePosition) {
		this.queuePosition = newQueuePosition;
	}

	public boolean getDeleteFiles() {
		return deleteFiles;
	}

	public void setDeleteFiles(boolean del) {
		deleteFiles = del;
	}

	public boolean getQueueFilesDownload() {
		return queueFilesDownload;
	}

	public void setQueueFilesDownload(boolean queue) {
		queueFilesDownload = queue;
	}

	/**
	 * Set download queue for all files
	 * 
	 * @param positions
	 */
	public void setFileOrder(ArrayList<Integer> positions) {
		// Nothing happens when there is no list or no file list yet.
		if (positions == null || fileStack == null) {
			return;
		}

		// Same mapping as in the TorrentSession constructor: the file at list position i gets
		// priority i.
		for (int i = 0; i < positions.size(); i++) {
			fileStack.getPack(positions.get(i)).setPriority(i);
		}
	}

	/**
	 * Whether the download is selected in a list's selection mode; it is not parcelled.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
