/*
 * Decodes a tone sequence from a stream of FFT amplitude frames. analyFFT is called once per
 * frame: it sums bins into 1250 pixel rows over the configured band, picks up to three
 * well-separated peaks, and tests the strongest against a self-calibrated peak-to-average ratio;
 * accepted peaks feed FrequencyInfo trackers in checkingFreq, and trackers that stop matching
 * after lasting long enough move to signals. A null frame, or seven frames without a strong peak,
 * ends the message: signals are sorted, overlaps marked nested, cut to header and tail, split or
 * gap-filled, mapped to code indices and reported to the listener, then per-message state is
 * cleared. idx2Times keeps each frame's peaks so these later steps can look back.
 */
package voice.decoder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import voice.LogHelper;

/**
 * 音频信号分析器
 *
 * 【核心功能】分析 FFT 频谱数据，跟踪持续出现的峰值频率，并将其识别为编码频率序列
 *
 * 【检测流程】
 * 1. 从 FFT 振幅数据中找出主频（最强频率）
 * 2. 找第二、第三强频率（必须与已选频率有一定距离，避免误判）
 * 3. 计算主峰与其余频率平均振幅之比，与阈值比较，判断是否为"峰值事件"
 * 4. 连续时间内的"峰值事件"组成"候选信号"（FrequencyInfo）
 * 5. 候选信号与 CODE_FREQUENCY 中的编码频率进行匹配
 * 6. 识别结束 → 触发 RecognitionListener 回调
 *
 * 【重要参数】
 * - minFrequency/maxFrequency 默认 14800/18800 Hz（只检测这个范围内的频率）
 * - CODE_FREQUENCY：编码频率，首尾分别为头、尾标志频率
 * - minPeakAmplitudeTop2Avg = normalAmplitudeTop2Avg * 1.4（峰值比阈值）
 * - protocolLength 默认 10（信号长度）
 *
 * 【校准机制】
 * - normalAmplitudeTop2Avg：由开始时收集的常态峰值比的平均值校准一次
 */
public class SignalAnalyser {
	private static final String CODEBOOK = "0123456789abcdef";
	FFTVoiceRecognition.RecognitionListener listener;

	/** 编码频率（Hz），首尾为头尾标志频率 */
	int[] CODE_FREQUENCY = null;
	/**
	 * Search band in Hz; the constructor and setFreqs convert it to FFT bin indices.
	 */
	int minFrequency = 14800;
	int maxFrequency = 18800;
	/**
	 * Pixel rows of the band edges, recomputed on every frame.
	 */
	int minFreqPixY = 0;
	int maxFreqPixY = 0;
	/**
	 * Pixel row of each code frequency, built once by initCodeY on the first frame.
	 */
	int[] CODE_Y = null;
	int pitchDistance;
	public static final int Recog_Success = 0;                 // 识别成功
	public static final int Recog_NotEnoughSignal = 100;       // 信号不足
	public static final int Recog_NotHeaderOrTail = 101;       // 缺少头或尾信号
	public static final int Recog_RecogCountZero = 105;
	/**
	 * Counts messages that had enough signals to attempt decoding.
	 */
	int totalSignalCount = 0;
	int okSignalCount = 0;
	/**
	 * signals holds finished trackers for the current message, checkingFreq the live ones, and
	 * checkedFreqs the trackers closed in this frame with at least minBigMatchCount ordered
	 * matches, which suppress nearby rows.
	 */
	List<FrequencyInfo> signals = new ArrayList<FrequencyInfo>();
	TreeSet<FrequencyInfo> checkingFreq = new TreeSet<FrequencyInfo>();
	List<FrequencyInfo> checkedFreqs = new ArrayList<FrequencyInfo>(20);
	/**
	 * Frame counter; the first frame gets index 1 and it is never reset, so idx2Times keys stay
	 * unique.
	 */
	long timeIdx = 0;
	long time = 0;
	/** 编码频率对应的字符 */
	private static final char[] CODE_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	int pixelHeight = 1250;
	/**
	 * One slot per pixel row; each row spans 22000/1250 = 17.6 Hz, so several FFT bins can add
	 * into one slot.
	 */
	FreqAmplitude[] pixeledAmplitudes = new FreqAmplitude[pixelHeight];
	protected final int maxValidFreqCount = 1;
	protected static final int maxSignalEventCount = 7;
	protected static final int minPruneSignalEventCount = 4;
	protected static final int maxPruneSignalEventCount = 5;
	protected final int freqCountLong = 3;
	protected static final int normalFreqYDistance = 4;
	/**
	 * Five rows, about 88 Hz, is the tolerance for "same frequency" in peak separation, tracker
	 * suppression, nesting, header/tail matching and code lookup.
	 */
	protected static final int maxFreqYDistance = 5;
	protected static final int maxMainMatchCount = 5;
	protected static final int maxShortFreqCount = 2;
	protected static final int minBigMatchCount = 2;
	float eventTotalAmplitude = 0;

	int protocolLength = 10;
	/**
	 * Symbol length in milliseconds, combined with frame timing to estimate frames per symbol.
	 */
	final int duration = 65;
	float sampleRate = 44100;
	int bufferSize = 0;
	private static final double LOG_TWO = Math.log(2.0);
	private static final double REF_FREQ = 8.17579892;
	int overlap = 0;
	int minFreqIdx = 0;
	int maxFreqIdx = 0;
	FileOutputStream fos = null;
	/**
	 * Once idx2Times holds 200 frames, each new frame evicts the oldest; preDelTimeIdx is the last
	 * evicted index, and trackers whose data is not newer than it are neither promoted nor used
	 * for backfill.
	 */
	int maxIdx2TimeCount = 200;
	long preDelTimeIdx = -1;
	Map<Long, EventInfo> idx2Times = new HashMap<Long, EventInfo>(350);
	StringBuffer sb = new StringBuffer(20480);

	public SignalAnalyser(int[] codeFrequency, int minFrequency, int maxFrequency, int bufferSize, int overlap) {
		super();
		this.CODE_FREQUENCY = codeFrequency;
		this.minFrequency = minFrequency;
		this.maxFrequency = maxFrequency;
		this.bufferSize = bufferSize;
		this.overlap = overlap;
		// Integer bin index = Hz * bufferSize / 44100, truncated; e.g. 14800 Hz with bufferSize
		// 4096 gives 60620800 / 44100 = 1374.
		minFreqIdx = this.minFrequency * this.bufferSize / 44100;
		maxFreqIdx = this.maxFrequency * this.bufferSize / 44100;
	}

	/**
	 * Only widens the band: each code frequency outside it moves an edge, then both edges get a
	 * 200 Hz margin; default 14800/18800 with codes inside becomes 14600/19000, and a second call
	 * widens it again.
	 */
	public void setFreqs(int[] freqs){
		this.CODE_FREQUENCY = freqs;
		for (int i = 0; i < freqs.length; ++i){
			if (freqs[i] < minFrequency){
				minFrequency = freqs[i];
			}
			if (freqs[i] > maxFrequency){
				maxFrequency = freqs[i];
			}
		}
		minFrequency -= 200;
		maxFrequency += 200;
		minFreqIdx = this.minFrequency * this.bufferSize / 44100;
		maxFreqIdx = this.maxFrequency * this.bufferSize / 44100;
	}

	public void setMinRegcoSignalCount(int minRegcoSignalCount) {
		this.minRegcoSignalCount = minRegcoSignalCount;
	}
	/**
	 * Also resets the minimum signal count, so call setMinRegcoSignalCount afterwards to override
	 * it.
	 */
	public void setProtocolLength(int protocolLength) {
		this.protocolLength = protocolLength;
		minRegcoSignalCount = protocolLength;
	}

	/**
	 * Bin centre in Hz; bin 1374 at 44100 Hz with a 4096 frame is about 14793.3 Hz.
	 */
	public double binToHz(int bin, float sampleRate, int fftFrameSize) {
		return (double) (bin * sampleRate) / fftFrameSize;
	}

	/** 【关键】FFT 频谱分析，寻找候选频率
	 * 1. 对整个频谱扫描，找出每个频率点的振幅
	 * 2. 找出最强频率（peak1）
	 * 3. 找第二强频率（peak2），且与 peak1 距离 > maxFreqYDistance（避免相邻误判）
	 * 4. 计算主峰与其余频率平均振幅之比，判断是否为"声音事件"
	 * 5. 如果是"声音事件"，加入 checkingFreq 进行多时刻跟踪
	 */
	public void analyFFT(AudioData audioEvent, float[] amplitudes, int fftFrameSize) {
		// A null frame marks the end of the stream and forces recognition of whatever has been
		// collected.
		boolean signalOver = (amplitudes == null);
		// Taken before this frame is processed, so onStartRecognition fires only on the frame
		// where signals first exceeds freqCountLong.
		boolean signalLong = signals.size() > freqCountLong;
		boolean validFreqAmplitudeLong = false;
		if (!signalOver) {
			timeIdx++;
			time = System.currentTimeMillis();
			// Evicts exactly one old frame per new frame once full, keeping the map at about 200
			// entries.
			if (idx2Times.size() >= maxIdx2TimeCount){
				if (preDelTimeIdx < 0){
					preDelTimeIdx = 1;
				}else{
					++preDelTimeIdx;
				}
				idx2Times.remove(preDelTimeIdx);
			}
			initCodeY();
			Arrays.fill(pixeledAmplitudes, null);
			// FFT 频谱像素化：将频率范围映射到 1250 个 Y 轴像素点
			// 这样来自同一频率区间的多个 FFT bins 合并计算，形成频率图的"像素"
			FreqAmplitude peak1Amplitude = null;
			// peak1 is compared against each row's running sum as bins are added; with
			// non-negative amplitudes it ends on the row with the largest total.
			for (int binIdx = minFreqIdx; binIdx < maxFreqIdx && binIdx < amplitudes.length; ++binIdx) {
				double freq = binToHz(binIdx, sampleRate, fftFrameSize);
				int pixY = frequencyToPixY(freq);
				if (pixeledAmplitudes[pixY] == null){
					pixeledAmplitudes[pixY] = new FreqAmplitude(pixY, 0, 0);
				}
				pixeledAmplitudes[pixY].amplitude += amplitudes[binIdx];
				if (peak1Amplitude == null || pixeledAmplitudes[pixY].amplitude > peak1Amplitude.amplitude) {
					peak1Amplitude = pixeledAmplitudes[pixY];
				}
			}
			if (peak1Amplitude != null) {
				peak1Amplitude.amplitudeColor = 255;
				peak1Amplitude.peakType = 1; // 主峰
				peak1Amplitude.order = 1;
			}
			validFreqs.clear();
			top2Freqs.clear();
			// Rows outside this range were never filled, so the later loops only visit rows that
			// can hold data.
			minFreqPixY = frequencyToPixY(minFrequency);
			maxFreqPixY = frequencyToPixY(maxFrequency);
			sb.setLength(0);
			eventTotalAmplitude = 0;
			// 寻找第二强频率峰值（peak2）
			// 约束：peak2 必须与 peak1 相距 > maxFreqYDistance（5 个像素），避免相邻误判
			FreqAmplitude peak2Amplitude = null;
			// One pass sums the band, keeps the two strongest rows in top2Freqs (ordered by
			// amplitude, so first() is the weaker), and picks peak2 as the strongest row more than
			// five rows from peak1.
			for (int i = minFreqPixY; i <= maxFreqPixY && i < pixeledAmplitudes.length; ++i) {
				if (pixeledAmplitudes[i] == null) {
					continue;
				}
				eventTotalAmplitude += pixeledAmplitudes[i].amplitude;
				if (top2Freqs.size() < 2 || pixeledAmplitudes[i].amplitude > top2Freqs.first().amplitude) {
					if (top2Freqs.size() >= 2) {
						top2Freqs.pollFirst();
					}
					top2Freqs.add(pixeledAmplitudes[i]);
				}
				int distance = Math.abs(peak1Amplitude.frequencyY - pixeledAmplitudes[i].frequencyY);
				if (distance <= maxFreqYDistance) {
					continue;
				}
				// 找符合条件且振幅最高的第二强频率
				if (peak2Amplitude == null || pixeledAmplitudes[i].amplitude > peak2Amplitude.amplitude) {
					peak2Amplitude = pixeledAmplitudes[i];
				}
			}
			peak2Amplitude.peakType = 2;
			peak2Amplitude.order = 2;
			// peak3 must lie more than five rows from both peak1 and peak2.
			FreqAmplitude peak3Amplitude = null;
			for (int i = minFreqPixY; i <= maxFreqPixY && i < pixeledAmplitudes.length; ++i) {
				if (pixeledAmplitudes[i] == null) {
					continue;
				}
				int distance = Math.abs(peak1Amplitude.frequencyY - pixeledAmplitudes[i].frequencyY);
				if (distance <= maxFreqYDistance) {
					continue;
				}
				distance = Math.abs(peak2Amplitude.frequencyY - pixeledAmplitudes[i].frequencyY);
				if (distance <= maxFreqYDistance) {
					continue;
				}
				// 找符合条件且振幅最高的第三强频率
				if (peak3Amplitude == null || pixeledAmplitudes[i].amplitude > peak3Amplitude.amplitude) {
					peak3Amplitude = pixeledAmplitudes[i];
				}
			}
			peak3Amplitude.peakType = 2;
			peak3Amplitude.order = 2;
			// The average leaves out the two strongest rows and divides by the row span minus one;
			// for a 14600–19000 Hz band that is rows 827 to 1077, so the divisor is 249.
			float eventTotalAmplitudeExcludeTop2 = eventTotalAmplitude - top2Freqs.first().amplitude - top2Freqs.last().amplitude;
			double eventAverageAmplitude = eventTotalAmplitudeExcludeTop2 / (maxFreqPixY - minFreqPixY - 1);
			double top2Avg = peak1Amplitude.amplitude / eventAverageAmplitude;
			boolean isEventAmplitudeTop2AverageValid = (top2Avg >= minPeakAmplitudeTop2Avg);
			// Calibration needs 50 consecutive quiet frames with ratio below 12; any louder frame
			// restarts collection. Until then the defaults 20 and 28 apply, and the frame that
			// completes calibration does not add its own ratio.
			if (!normalAmplitudeTop2AvgInited) {
				if (findNormalAmplitudeTop2Avg.size() >= minNormalAmplitudeCount) {
					double sum = 0;
					for (int k = 0; k < findNormalAmplitudeTop2Avg.size(); ++k) {
						sum += findNormalAmplitudeTop2Avg.get(k);
					}
					normalAmplitudeTop2Avg = sum / findNormalAmplitudeTop2Avg.size();
					minPeakAmplitudeTop2Avg = normalAmplitudeTop2Avg * 1.4;
					normalAmplitudeTop2AvgInited = true;
				} else if (top2Avg < 12) {
					findNormalAmplitudeTop2Avg.add(top2Avg);
				} else {
					findNormalAmplitudeTop2Avg.clear();
				}
			}
			float maxAmplitude = peak1Amplitude.amplitude;
			float secondAmplitude = peak2Amplitude.amplitude;
			float thirdAmplitude = peak3Amplitude.amplitude;
			peak1Amplitude.relative = maxAmplitude / secondAmplitude;
			peak2Amplitude.relative = secondAmplitude / maxAmplitude;
			peak3Amplitude.relative = thirdAmplitude / maxAmplitude;

			// Worked case: peak1 100, peak2 60 gives relative 0.6, so both are valid and peak1
			// becomes type 2; peak3 is skipped because it also needs relative above 0.7 and at
			// least 0.8 of peak2.
			if (peak1Amplitude.amplitude >= minPeakAmplitudeTop2Avg * eventAverageAmplitude) {
				validFreqs.add(peak1Amplitude);
				if (peak2Amplitude.amplitude >= normalAmplitudeTop2Avg * eventAverageAmplitude) {
					double relative = peak2Amplitude.amplitude / peak1Amplitude.amplitude;
					if (relative > 0.33) {
						// Log-scaled brightness: for ratio 0.6, 255 * ln(1.6) / ln(2) is about
						// 172.9, stored as 172.
						peak2Amplitude.amplitudeColor = (maxAmplitude > 0 ? (int) (255 * (Math.log1p((double) secondAmplitude / maxAmplitude) / Math.log1p(1.0000001))) : 0);
						validFreqs.add(peak2Amplitude);
						if (relative > 0.5) {
							peak1Amplitude.peakType = 2;
						}
						if (peak3Amplitude.amplitude >= normalAmplitudeTop2Avg * eventAverageAmplitude && peak3Amplitude.amplitude/peak2Amplitude.amplitude > 0.8 && relative > 0.7) {
							validFreqs.add(peak3Amplitude);
						}
					} else {
						// A rejected second peak is recorded as null, so the frame's EventInfo
						// carries only peak1.
						peak2Amplitude = null;
					}
				} else {
					peak2Amplitude = null;
				}
			} else {
				peak2Amplitude = null;
			}
			// Stored per frame for backfilling new trackers, logging, timing estimates and gap
			// filling.
			idx2Times.put(timeIdx, new EventInfo(time, peak1Amplitude, peak2Amplitude));
			if (validFreqs.size() > 0) {
				// 声音事件累计
				// 有效峰值会被加入 checkingFreq（候选频率集合）跟踪，
				// 中断时持续 freqCountLong 个以上事件的候选频率成为信号
				checkedFreqs.clear();
				Iterator<FrequencyInfo> iterator = checkingFreq.iterator();
				FrequencyInfo f = null;
				FrequencyInfo otherFreq = null;
				while (iterator.hasNext()) {
					f = iterator.next();
					// A false result from checkFreq ends the tracker; it becomes a signal only if
					// it lasted at least freqCountLong frames and its last match is newer than the
					// evicted history.
					if (!f.checkFreq(timeIdx, validFreqs)) {
						if (f.howLongTime() >= freqCountLong && f.times.last().timeIdx > preDelTimeIdx) {
							preSignalTime = timeIdx;
							signals.add(f.removeSmallMatch());
							if (f.orderMatchCount >= minBigMatchCount) {
								checkedFreqs.add(f);
							}
						}
						iterator.remove();
					}
				}
				boolean dataRemained = false;
				// Live trackers within five rows of a tracker closed this frame are closed too
				// (endReason 7), kept as signals if long enough, and logged with both frame
				// histories when they had enough big matches.
				iterator = checkingFreq.iterator();
				while (iterator.hasNext()) {
					f = iterator.next();
					for (int k = 0; k < checkedFreqs.size(); ++k) {
						otherFreq = checkedFreqs.get(k);
						int distance = Math.abs(f.frequencyY - otherFreq.frequencyY);
						if (distance <= maxFreqYDistance) {
							f.endReason = 7;
							if (f.howLongTime() >= freqCountLong) {
								preSignalTime = timeIdx;
								signals.add(f.removeSmallMatch());
							}
							iterator.remove();
							if (f.bigMatchCount >= minBigMatchCount) {
								logBuffer.setLength(0);
								logBuffer.append("warning:").append(otherFreq.frequencyY).append(" checked cause ").append(f.frequencyY).append(" removed:");
								for (FrequencyMatch m : otherFreq.times) {
									EventInfo event = idx2Times.get(m.timeIdx);
									String peakStr = (event == null ? "" : event.p1.frequencyY + (event.p2 == null ? "" : ":" + event.p2.frequencyY+"=" + String.format("%.1f", event.p1.amplitude/event.p2.amplitude)));
									logBuffer.append(m.timeIdx).append("(").append(peakStr).append("),");
								}
								logBuffer.append("->");
								for (FrequencyMatch m : f.times) {
									EventInfo event = idx2Times.get(m.timeIdx);
									String peakStr = "";
									if (event == null) {
										peakStr = "";
									}else {
										peakStr = event.p1.frequencyY + (event.p2 == null ? "" : ":" + event.p2.frequencyY+"=" + String.format("%.1f", event.p1.amplitude/event.p2.amplitude));
									}
									logBuffer.append(m.timeIdx).append("(").append(peakStr).append("),");
								}
								info(logBuffer.toString());
							}
							break;
						}
					}
					if (!dataRemained && f.realHowLongTime() >= 5) {
						dataRemained = true;
					}
				}
				// Reused as a lookup probe: only frequencyY is set before checking whether
				// checkingFreq already holds a tracker for this peak.
				FrequencyInfo freq = new FrequencyInfo(0);
				for (FreqAmplitude p : validFreqs) {
					freq.frequencyY = p.frequencyY;
					boolean valid = false;
					for (int k = 0; k < checkedFreqs.size(); ++k) {
						otherFreq = checkedFreqs.get(k);
						int distance = Math.abs(freq.frequencyY - otherFreq.frequencyY);
						// A peak near a just-closed tracker does not start a new one, so a fading
						// tone does not immediately reappear as a fresh candidate.
						if (distance <= maxFreqYDistance) {
							valid = true;
							break;
						}
					}
					if (!valid) {
						if (!checkingFreq.contains(freq)) {
							FrequencyInfo newFreq = new FrequencyInfo(p.frequencyY);
							// The backfill start is the earliest first match among live trackers
							// within four rows that is newer than the evicted history.
							long backfillFrom = Long.MAX_VALUE;
							for (FrequencyInfo f1 : checkingFreq) {
								if (Math.abs(f1.frequencyY - newFreq.frequencyY) <= normalFreqYDistance) {
									long firstIdx = f1.times.first().timeIdx;
									if (firstIdx < backfillFrom && firstIdx > preDelTimeIdx) {
										backfillFrom = firstIdx;
									}
								}
							}
							if (backfillFrom < Long.MAX_VALUE){
								Set<FreqAmplitude> pf = new TreeSet<FreqAmplitude>(freqAmplitudeComparator);
								// Stored peaks are replayed into the new tracker; a false result
								// from checkFreq clears its matches, so only a run that reaches
								// the current frame is kept.
								for (long idx = backfillFrom; idx < timeIdx; ++idx){
									pf.clear();
									EventInfo e = idx2Times.get(idx);
									pf.add(e.p1);
									if (e.p2 != null){
										pf.add(e.p2);
									}
									if (!newFreq.checkFreq(idx, pf)) {
										newFreq.times.clear();
									}
								}
							}
							newFreq.addTime(timeIdx, p);
							checkingFreq.add(newFreq);
						}
					}
				}
			}

			if (isEventAmplitudeTop2AverageValid) {
				preValidFreqAmplitudeTime = timeIdx;
			}
			if (!signalLong) {
				if (signals.size() > freqCountLong) {
					recoging = true;
					if (listener != null) {
						listener.onStartRecognition();
					}
				}
			}
			// Seven frames without a frame passing the ratio test count as the message ending.
			validFreqAmplitudeLong = (timeIdx - preValidFreqAmplitudeTime >= maxSignalEventCount);
		}
		if (signalOver || validFreqAmplitudeLong) {
			// Trackers still live at the end are promoted on the same length rule as during
			// tracking.
			for (FrequencyInfo f : checkingFreq) {
				if (f.howLongTime() >= freqCountLong) {
					signals.add(f.removeSmallMatch());
				}
			}
			int validCount = 0;
			List<FrequencyInfo> newSignals = new ArrayList<FrequencyInfo>(signals.size());
			int result;
			// With fewer than minRegcoSignalCount signals (protocolLength by default) the whole
			// message is dropped.
			if (signals.size() < minRegcoSignalCount) {
				if (signals.size() > 0) {
					info("not enough signals,all signal discards:" + signals.size());
				}
				result = Recog_NotEnoughSignal;
			} else {
				info("结束频率检查，开始信号识别:"+(signalOver?"信号被截断":"频率被截断"));
				// Order by first frame; signals starting together put the one with more precise
				// matches first.
				Collections.sort(signals, new Comparator<FrequencyInfo>() {
					@Override
					public int compare(FrequencyInfo lhs, FrequencyInfo rhs) {
						int r = (int) (lhs.times.first().timeIdx - rhs.times.first().timeIdx);
						if (r == 0){
							r = -(lhs.preciseFreqCount - rhs.preciseFreqCount);
						}
						return r;
					}
				});
				// Each signal is compared with the next four; overlap is counted inclusively and a
				// side counts as half-overlapped when the shared frames are at least half its own
				// length. Example: frames 10–19 against 15–30 share 5, which is half of the first
				// but not of the second, so the first is nested if the second's average match
				// distance is below 3.
				for (int i = 0, size = signals.size(), maxCompareCount = 4; i < size; ++i) {
					FrequencyInfo f = signals.get(i);
					boolean fHalfOverlapped = false;
					boolean f2HalfOverlapped = false;
					int count = 0;
					for (int k = i + 1; k < size && count < maxCompareCount; ++k, ++count) {
						FrequencyInfo f2 = signals.get(k);
						long overlapStart = Math.max(f.times.first().timeIdx, f2.times.first().timeIdx);
						long overlapEnd = Math.min(f.times.last().timeIdx, f2.times.last().timeIdx);
						long overlapSpan = overlapEnd - overlapStart;
						if (Math.abs(f.frequencyY - f2.frequencyY) <= maxFreqYDistance) {
							long realOverlapStart = Math.max(f.realTimes.first().timeIdx, f2.realTimes.first().timeIdx);
							long realOverlapEnd = Math.min(f.realTimes.last().timeIdx, f2.realTimes.last().timeIdx);
							// Signals on the same row compare their realTimes spans, others their
							// times spans.
							double realOverlapLength = (realOverlapEnd - realOverlapStart >= 0 ? realOverlapEnd - realOverlapStart + 1 : 0);
							double fRealLength = f.realTimes.last().timeIdx - f.realTimes.first().timeIdx + 1;
							fHalfOverlapped = realOverlapLength / fRealLength >= 0.5;
							double f2RealLength = f2.realTimes.last().timeIdx - f2.realTimes.first().timeIdx + 1;
							f2HalfOverlapped = realOverlapLength / f2RealLength >= 0.5;
						} else {
							double overlapLength = (overlapSpan >= 0 ? overlapSpan + 1 : 0);
							double fLength = f.times.last().timeIdx - f.times.first().timeIdx + 1;
							fHalfOverlapped = overlapLength / fLength >= 0.5;
							double f2Length = f2.times.last().timeIdx - f2.times.first().timeIdx + 1;
							f2HalfOverlapped = overlapLength / f2Length >= 0.5;
						}
						if (fHalfOverlapped && !f2HalfOverlapped && f2.avgMatchDistance() < 3){
							if (!f.isNested) {
								f.isNested = true;
								f.nestedBy = k;
								f.nestReason = 1;
							}
						}else if (!fHalfOverlapped && f2HalfOverlapped && f.avgMatchDistance() < 3){
							if (!f2.isNested) {
								f2.isNested = true;
								f2.nestedBy = i;
								f2.nestReason = 1;
							}
						}else if (fHalfOverlapped && f2HalfOverlapped) {
							// When both overlap by half, the lower score (bigMatchCount*100 +
							// orderMatchCount*10 + preciseFreqCount) or an average match distance
							// of 3 or more loses; only the first nesting of each signal is
							// recorded.
							if ((f.bigMatchCount * 100 + f.orderMatchCount*10 + f.preciseFreqCount) < (f2.bigMatchCount * 100 + f2.orderMatchCount*10 + f2.preciseFreqCount) ||  f.avgMatchDistance() >= 3) {
								if (f2.avgMatchDistance() < 3 && !f.isNested) {
									f.isNested = true;
									f.nestedBy = k;
									f.nestReason = 2;
								}
							} else {
								if (!f2.isNested) {
									f2.isNested = true;
									f2.nestedBy = i;
									f2.nestReason = 2;
								}
							}
						}
					}
					// Nested signals stay in the list for logging but are skipped when locating
					// header and tail and when decoding.
					newSignals.add(f);
					f.idx = validCount;
					++validCount;
				}
				info("valid signal count:" + validCount);
				int count = protocolLength;
				// Nominal frames per symbol, logged only; with hop 4096 - 2048, 44100 / 2048 * 65
				// / 1000 is about 1.40.
				double eventPerSignal = (double) (sampleRate / (bufferSize - overlap)) * duration / 1000;
				int header = frequencyToPixY(CODE_FREQUENCY[0]);
				int tail = frequencyToPixY(CODE_FREQUENCY[CODE_FREQUENCY.length - 1]);
				int headerIdx = -1;
				int tailIdx = -1;
				// Walking from the end, a tail candidate must lie in the later half of the list,
				// and the loop stops at the first header-like signal found below an already chosen
				// tail.
				for (int i = newSignals.size() - 1; i >= 0; --i) {
					FrequencyInfo f = newSignals.get(i);
					if (f.isNested) {
						continue;
					}
					if (headerIdx >= 0 && headerIdx < tailIdx || Math.abs(f.frequencyY - header) > maxFreqYDistance) {
						if (Math.abs(f.frequencyY - tail) <= maxFreqYDistance && i > newSignals.size() / 2) {
							tailIdx = i;
						}
					} else {
						headerIdx = i;
					}
					if (headerIdx >= 0 && tailIdx > 0 && headerIdx < tailIdx) {
						break;
					}
				}
				List<FrequencyInfo> r = null;
				// Fails when neither marker is found or the header is not before the tail; with
				// only one marker found, the range runs to the list's start or end.
				if (headerIdx < 0 && tailIdx < 0 || headerIdx >= 0 && tailIdx >= 0 && headerIdx >= tailIdx) {
					info("data error:signalStart:" + headerIdx + ",signalEnd:" + tailIdx);
					result = Recog_NotHeaderOrTail;
				} else {
					// A subList view, so the splits and inserts below also change newSignals.
					r = newSignals.subList(headerIdx < 0 ? 0 : headerIdx, tailIdx < 0 ? newSignals.size() : tailIdx + 1);
					long lastEventIdx = r.get(r.size() - 1).times.last().timeIdx;
					long firstEventIdx = r.get(0).times.first().timeIdx;
					long eventSpan = lastEventIdx - firstEventIdx;
					double eventCount = eventSpan + 1;
					EventInfo lastEventInfo = idx2Times.get(lastEventIdx);
					EventInfo firstEventInfo = idx2Times.get(firstEventIdx);
					// Needs both ends in the stored history and a positive span to derive timing.
					if (lastEventInfo == null || firstEventInfo == null ||
							lastEventInfo.timeIdx <= firstEventInfo.timeIdx || lastEventIdx <= firstEventIdx) {
						result = Recog_NotEnoughSignal;
					} else {
						// msPerEvent is the stored EventInfo.timeIdx span divided by eventSpan.
						// realEventPerSignal is duration divided by that value.
						double msPerEvent = (double) (lastEventInfo.timeIdx - firstEventInfo.timeIdx) / eventSpan;
						// Example: a stored span of 930 over 20 frames gives 46.5 per frame, so
						// one symbol covers 65 / 46.5, about 1.40 frames.
						double realEventPerSignal = duration / msPerEvent;
						info("header:" + header + ",tail:" + tail + ",eventPerSignal:" + eventPerSignal + ",realEventPerSignal:" + realEventPerSignal + ",pitchDistance:" + pitchDistance);
						double estimateRecogCount = r.size() * realEventPerSignal;
						info("event count * realEventPerSignal:" + estimateRecogCount + ",actual event count:" + eventCount + ",signalStart:" + headerIdx + ",signalEnd:" + tailIdx);
						// While the covered frames exceed the estimate by more than one symbol,
						// the longest signal is assumed to be merged repeats and split; e.g. span
						// 4 at 1.4 frames per symbol rounds to 3 slices.
						while ((eventCount - estimateRecogCount) / realEventPerSignal > 1) {
							//可能信号有合并现象出现
							int maxIdx = -1;
							long maxSpan = 0;
							for (int k = 0; k < r.size(); ++k) {
								FrequencyInfo frequencyInfo = r.get(k);
								long span = frequencyInfo.times.last().timeIdx - frequencyInfo.times.first().timeIdx;
								if (span > maxSpan) {
									maxSpan = span;
									maxIdx = k;
								}
							}
							long sliceCount = Math.round(maxSpan / realEventPerSignal);
							if (sliceCount > 1) {
								FrequencyInfo f = r.get(maxIdx);
								info(f.frequencyY + " split to:" + sliceCount);
								r.remove(maxIdx);
								long from = f.times.first().timeIdx;
								long firstIdx = f.times.first().timeIdx;
								long lastIdx = f.times.last().timeIdx;
								FrequencyMatch preM = f.times.first();
								for (int i = 0; i < sliceCount; ++i) {
									// Slice i ends at first + span * (i + 1) / sliceCount; each
									// slice keeps the parent's row and idx and takes the matches
									// up to that end.
									long sliceEnd = (long) (firstIdx + (double) (lastIdx - firstIdx) * (i + 1) / sliceCount);
									FrequencyInfo slice = new FrequencyInfo(f.frequencyY, from, preM.frequency);
									slice.idx = f.idx;
									while (f.times.size() > 0 && f.times.first().timeIdx <= sliceEnd) {
										preM = f.times.pollFirst();
										slice.addTime(preM);
									}
									r.add(i + maxIdx, slice);
									from = sliceEnd + 1;
								}
								estimateRecogCount = r.size() * realEventPerSignal;
								info("event count * realEventPerSignal:" + estimateRecogCount + ",actual event count:" + eventCount);
							} else {
								break;
							}
						}
						// While fewer than protocolLength non-nested signals remain and the widest
						// gap between neighbours is at least two frames, a signal is rebuilt from
						// the stored peaks in that gap and inserted before the signal after it.
						for (boolean insertCheck = true; insertCheck;) {
							insertCheck = false;
							//非嵌套信号少于 protocolLength 个时，在最大的时间间隔处补入一个信号
							int prevIdx = -1;
							int nonNestedCount = 0;
							long maxGap = 0;
							int gapEndIdx = -1;
							int gapStartIdx = -1;
							for (int k = 0; k < r.size(); ++k) {
								FrequencyInfo f = r.get(k);
								FrequencyInfo prev = null;
								if (prevIdx >= 0) {
									prev = r.get(prevIdx);
								}
								if(f.isNested){
									continue;
								}
								nonNestedCount++;
								long gap = 0;
								if (prev != null) {
									gap = f.times.first().timeIdx - prev.times.last().timeIdx;
								}
								if (gap > maxGap) {
									maxGap = gap;
									gapEndIdx = k;
									gapStartIdx = prevIdx;
								}
								prevIdx = k;
							}
							if (nonNestedCount < protocolLength && maxGap >= 2) {
								FrequencyInfo afterGap = r.get(gapEndIdx);
								FrequencyInfo beforeGap = r.get(gapStartIdx);
								FrequencyInfo newF = new FrequencyInfo(afterGap.frequencyY);
								newF.idx = afterGap.idx;
								long currentIdx = beforeGap.times.last().timeIdx + 1;
								long afterGapIdx = afterGap.times.first().timeIdx;
								int gapFrequencyY = -1;
								while (currentIdx < afterGapIdx) {
									EventInfo eventInfo = idx2Times.get(currentIdx);
									FreqAmplitude peak = eventInfo.p1;
									// A stored peak more than five rows from both neighbours is
									// preferred, p2 first, and the last such peak sets the new
									// signal's row; otherwise the row of the signal after the gap
									// is kept.
									if (eventInfo.p2 != null && Math.abs(eventInfo.p2.frequencyY - afterGap.frequencyY) > maxFreqYDistance && Math.abs(eventInfo.p2.frequencyY - beforeGap.frequencyY) > maxFreqYDistance) {
										peak = eventInfo.p2;
										gapFrequencyY = peak.frequencyY;
									} else if (eventInfo.p1 != null && Math.abs(eventInfo.p1.frequencyY - afterGap.frequencyY) > maxFreqYDistance && Math.abs(eventInfo.p1.frequencyY - beforeGap.frequencyY) > maxFreqYDistance) {
										peak = eventInfo.p1;
										gapFrequencyY = peak.frequencyY;
									}
									newF.addTime(currentIdx, peak);
									++currentIdx;
								}
								if (gapFrequencyY > 0) {
									newF.frequencyY = gapFrequencyY;
								}
								info("insert new signal:" + newF.idx + "(" + newF.frequencyY+")");
								r.add(gapEndIdx, newF);
								++nonNestedCount;
								if (nonNestedCount < protocolLength) {
									insertCheck = true;
								}
							}
						}
						StringBuffer sb = new StringBuffer(30);
						// Holds the CODE_Y index of each decodable non-nested signal, header and
						// tail included; characters are built only for interior indices, and 'x'
						// marks a signal with no code within five rows.
						int[] data = new int[80];
						int dataLen = 0;
						char preChar = 0;
						for (int i = 0; i < r.size(); ++i) {
							FrequencyInfo f = r.get(i);
							char code = 0;
							String codeY = "   ";
							if (!f.isNested) {
								int index = getIdxFromFrequency(f.frequencyY);
								if (index >= 0 && index < CODE_Y.length) {
									data[dataLen] = index;
									++dataLen;
									if (index > 0 && index < CODE_Y.length - 1) {
										codeY = "" + CODE_Y[index - 1];
										// 索引 17 没有对应字符，沿用上一个字符
										code = index != 17 ? CODE_CHAR[index - 1] : preChar;
										preChar = code;
									}
								} else {
									code = 'x';
								}
								if (code != 0) {
									sb.append(code);
								}
							}
							String logStr = (f.idx < 10 ? "0" : "") + f.idx + ":" + f.frequencyY + "(" + "end:" + f.endReason + ",matchDistance:" + String.format("%.1f", f.avgMatchDistance()) + ")" + "(" + codeY + "->" + code + ")" + ":ok:" + (f.isNested ? 0 : 1) + "(" + (f.isNested ? String.format("%2d", f.nestedBy) : "  ") + ")" + "(" + f.realHowLongTime() + "," + f.howLongTime() + "," + f.bigMatchCount + "," + f.orderMatchCount + "," + f.preciseFreqCount + "):";
							logBuffer.setLength(0);
							logBuffer.append(logStr);
							for (FrequencyMatch m : f.times) {
								EventInfo event = idx2Times.get(m.timeIdx);
								String peakStr = "";
								if (event == null) {
									peakStr = "";
								}else {
									peakStr = event.p1.frequencyY +
											(event.p2 == null ? String.format("(%.2f)", event.p1.amplitude) : ":" + event.p2.frequencyY+"=" + String.format("%.2f/%.2f=%.2f", event.p1.amplitude, event.p2.amplitude, event.p1.amplitude/event.p2.amplitude));
								}
								logBuffer.append(m.timeIdx).append("(").append(peakStr).append("),");
							}
							info(logBuffer.toString());
						}
						info("real valid signal count:" + r.size() + ", chars:" + sb);
						// Success is reported here with the indices, so the generic failure
						// callback below is skipped.
						result = Recog_Success;
						if (listener != null) {
							listener.onStopRecognition(Recog_Success, data, dataLen);
						}
					}
				}
				totalSignalCount++;
			}
			if (listener != null) {
				// Failures are reported only when onStartRecognition was sent for this message.
				if (result != 0 && recoging) {
					listener.onStopRecognition(result, null, 0);
				}
			}
			// Only per-message state is cleared; calibration, frame index and idx2Times carry over
			// to the next message.
			recoging = false;
			signals.clear();
			checkingFreq.clear();
			if (bos != null) {
				bos.reset();
			}
		}
	}

	boolean normalAmplitudeTop2AvgInited = false;
	/**
	 * Number of consecutive quiet frames averaged for calibration.
	 */
	int minNormalAmplitudeCount = 50;
	List<Double> findNormalAmplitudeTop2Avg = new ArrayList<Double>(100);
	double normalAmplitudeTop2Avg = 20;
	/**
	 * Peak ratio threshold, 1.4 times the quiet baseline; 28 until calibrated.
	 */
	double minPeakAmplitudeTop2Avg = normalAmplitudeTop2Avg * 1.4;
	long preSignalTime = 0;
	long preValidFreqAmplitudeTime = 0;
	int AudioBufferSize = 512000;
	ByteArrayOutputStream bos = null;
	boolean logErrorSignals = false;
	boolean logEvents = true;
	/**
	 * Minimum signals needed to attempt decoding; setProtocolLength keeps it equal to
	 * protocolLength.
	 */
	int minRegcoSignalCount = protocolLength;
	StringBuffer logBuffer = new StringBuffer();
	boolean recoging = false;
	/**
	 * Needs at least three code frequencies; pitchDistance is the row spacing of the first two
	 * data codes and is only logged.
	 */
	private void initCodeY(){
		if (CODE_Y == null){
			CODE_Y = new int[CODE_FREQUENCY.length];
			for (int i = 0; i < CODE_FREQUENCY.length; ++i){
				CODE_Y[i] = frequencyToPixY(CODE_FREQUENCY[i]);
			}
			pitchDistance = CODE_Y[2] - CODE_Y[1];
		}
	}
	/**
	 * Binary search over the interior entries needs CODE_Y ascending; a miss takes the nearer
	 * neighbour, which may be the header or tail row, if within five rows, ties going to the
	 * lower. Example: rows 840 and 850 with f 846 give distances 6 and 4, so the 850 index is
	 * returned.
	 */
	private int getIdxFromFrequency(int f)
	{
		int r = Arrays.binarySearch(CODE_Y, 1, CODE_Y.length - 1, f);
		if (r >= 0)
		{
			return r;
		}
		r = -(r + 1);
		int disa1 = r == 0 ? 1000 : f - CODE_Y[r-1];
		int disa2 = r >= CODE_Y.length ? 1000 : CODE_Y[r] - f;
		if (disa1 <= disa2){
			return disa1 <= maxFreqYDistance? r-1 : -1;
		}
		return disa2 <= maxFreqYDistance? r : -1;
	}
	protected void info(String msg) {
		LogHelper.i("signalAnalyser", msg);
	}
	Comparator freqAmplitudeComparator = new FreqAmplitudeComparator();
	Comparator freqYComparator = new Comparator<FreqAmplitude>() {
		@Override
		public int compare(FreqAmplitude f, FreqAmplitude f2) {
			return f.frequencyY - f2.frequencyY;
		}
	};
	/**
	 * Ordered by ascending amplitude, so first() is the weakest entry.
	 */
	TreeSet<FreqAmplitude> validFreqs = new TreeSet<FreqAmplitude>(freqAmplitudeComparator);
	TreeSet<FreqAmplitude> top2Freqs = new TreeSet<FreqAmplitude>(freqAmplitudeComparator);

	/**
	 * Sums the rows within five of the given position, counting only those above four times the
	 * average amplitude.
	 */
	private float sumFreqRangeAmplitude(FreqAmplitude[] pixeledAmplitudes, int maxAmplitudePos, float eventAverageAmplitude) {
		float r = 0;
		float eventAverageAmplitude4 = eventAverageAmplitude * 4;
		for (int x = maxAmplitudePos - maxFreqYDistance; x <= maxAmplitudePos + maxFreqYDistance; ++x) {
			if (x < 0 || x >= pixeledAmplitudes.length) {
				continue;
			}
			FreqAmplitude fa = pixeledAmplitudes[x];
			if (fa == null) {
				continue;
			}
			if (fa.amplitude > eventAverageAmplitude4) {// 只累加超过平均振幅 4 倍的振幅
				r += fa.amplitude;
			}
		}
		return r;
	}

	/**
	 * Cents above REF_FREQ, 1200 per octave, so twice REF_FREQ gives 1200; zero, negative and NaN
	 * inputs throw.
	 */
	public static double hertzToAbsoluteCent(final double hertz) {
		if (!(hertz > 0.0d))
			throw new IllegalArgumentException("Pitch in Hz schould be greater than zero, is " + hertz);
		return 1200.0 * Math.log(hertz / REF_FREQ) / LOG_TWO;
	}
	/**
	 * Row = floor((f - 50) / 22000 * 1250) + 1, and 0 outside 50–22000 Hz; e.g. 14800 Hz gives
	 * floor(838.07) + 1 = 839.
	 */
	private int frequencyToPixY(double frequency) {
		int pixY = 0;
		if (frequency != 0 && frequency > 50 && frequency < 22000) {
			pixY = (int) ((frequency - 50) / 22000.0 * pixelHeight) + 1;
		}
        return pixY;
	}
	public int getMinFreqIdx() {
		return minFreqIdx;
	}

	public int getMaxFreqIdx() {
		return maxFreqIdx;
	}

	public FFTVoiceRecognition.RecognitionListener getListener() {
		return listener;
	}

	public void setListener(FFTVoiceRecognition.RecognitionListener listener) {
		this.listener = listener;
	}

	public boolean isLogErrorSignals() {
		return logErrorSignals;
	}

	public void setLogErrorSignals(boolean logErrorSignals) {
		this.logErrorSignals = logErrorSignals;
	}

	/**
	 * Sorts ascending by amplitude; equal amplitudes from different objects are ordered by
	 * hashCode instead of being treated as equal.
	 */
	private static class FreqAmplitudeComparator implements Comparator<FreqAmplitude> {
		@Override
		public int compare(FreqAmplitude f, FreqAmplitude f2) {
			double delta = f.amplitude - f2.amplitude;
			if (delta > 0) {
				return 1;
			} else if (delta == 0) {
				return f == f2 ? 0 : f.hashCode() - f2.hashCode();//避免振幅相等时都返回0，导致 TreeSet 不能添加元素
			}
			return -1;
		}
	}

}
